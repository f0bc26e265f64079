/*
 * Pairs a JDBC Connection with an auto-commit flag, which is true when the one-argument
 * constructor is used.
 */
package PriviMex;

import java.sql.Connection;

public class ConnectionWrapper
{
	public Connection connection;
	public boolean autoCommit = true;
	
	public ConnectionWrapper(Connection _conn)
	{
		this(_conn, true);
	}
	
	public ConnectionWrapper(Connection _conn, boolean _autoCommit)
	{
		connection = _conn;
		autoCommit = _autoCommit;
	}
}
