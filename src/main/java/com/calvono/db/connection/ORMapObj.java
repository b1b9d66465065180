/*
 * Groups a class name, a table name and a DOM node, with no behavior.
 */
package com.calvono.db.connection;

import org.w3c.dom.Node;

class ORMapObj {
	String className;
	String tableName;
	Node node;
}
