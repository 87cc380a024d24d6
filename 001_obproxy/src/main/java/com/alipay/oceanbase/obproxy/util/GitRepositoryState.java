package com.alipay.oceanbase.obproxy.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * The source state the library was built from, for the log: branch and commit as a git.properties
 * resource on the class path records them, or "unknown" when the build added none.
 */
public class GitRepositoryState {
    private static final String STATE = readState();

    private static String readState() {
        Properties props = new Properties();
        try {
            InputStream in = GitRepositoryState.class.getClassLoader().getResourceAsStream("git.properties");
            if (null == in) {
                return "unknown";
            }
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "unknown";
        }
        return String.format("branch=%s, commit=%s", props.getProperty("git.branch"),
            props.getProperty("git.commit.id"));
    }

    public static String getRepositoryState() {
        return STATE;
    }
}
