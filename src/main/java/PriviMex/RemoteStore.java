/*
 * Named access to a remote store: read a parameter or fetch a DataSet by name, or delete by name.
 */
package PriviMex;

public interface RemoteStore {
    DataSet getParameter(String name)
            throws Exception;

    DataSet fetch(String name)
            throws Exception;

    void delete(String name)
            throws Exception;
}
