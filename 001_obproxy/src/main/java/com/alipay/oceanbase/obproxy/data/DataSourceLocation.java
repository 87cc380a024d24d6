package com.alipay.oceanbase.obproxy.data;

/**
 * Where and as whom one per-server pool connects: the server, the database and the login.
 */
public class DataSourceLocation {
    private ObServerAddr server;
    private String       database;
    private String       username;
    private String       password;

    public DataSourceLocation(ObServerAddr server, String database, String username,
                              String password) {
        this.server = server;
        this.database = database;
        this.username = username;
        this.password = password;
    }

    public ObServerAddr getServer() {
        return server;
    }

    public String getDatabase() {
        return database;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is left out.
     */
    @Override
    public String toString() {
        return "DataSourceLocation [server=" + server + ", database=" + database + ", username="
               + username + "]";
    }
}
