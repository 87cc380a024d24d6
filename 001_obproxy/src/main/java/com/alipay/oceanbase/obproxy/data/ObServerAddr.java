package com.alipay.oceanbase.obproxy.data;

import com.alipay.oceanbase.obproxy.util.CommonUtils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * the location of ob server instance
 */
public class ObServerAddr implements Serializable, Comparable<ObServerAddr> {

    /**
     * This is fixed so that serialized forms stay readable. Changing it makes earlier serialized
     * instances fail to deserialize.
     */
    private static final long serialVersionUID = 2642863009522856191L;

    /**
     * The no-argument defaults, "" and -1, fail isValid.
     */
    private String            ip               = "";
    private Long              port             = -1L;

    /**
     * Instantiates a new Ob server addr with ip = "" port = -1.
     */
    public ObServerAddr() {
    }

    /**
     * Instantiates a new Ob server addr.
     *
     * @param ip   the ip
     * @param port the port
     */
    public ObServerAddr(String ip, Long port) {
        // A null port throws NullPointerException from compareTo. A zero or negative port, or an
        // address rejected by isIPAddressValid, throws IllegalArgumentException.
        if (!CommonUtils.isIPAddressValid(ip) || !(port.compareTo(0L) > 0)) {
            throw new IllegalArgumentException(String.format("observer addr (%s,%d) must is not valid!", ip, port));
        }
        this.ip = ip;
        this.port = port;
    }

    /**
     * Instantiates a new Ob server addr.
     *
     * @param ip   the ip
     * @param port the port
     */
    public ObServerAddr(String ip, long port) {
        if (!CommonUtils.isIPAddressValid(ip) || !(port > 0)) {
            throw new IllegalArgumentException(String.format("observer addr (%s,%d) must is not valid!", ip, port));
        }
        this.ip = ip;
        this.port = port;
    }

    /**
     * Instantiates a new Ob server addr by ipPortAddr string.
     *
     * @param ipPortAddr ip and port, eg: 127.0.0.1:3306
     */
    public ObServerAddr(String ipPortAddr) {
        if (StringUtils.isBlank(ipPortAddr)) {
            throw new IllegalArgumentException("ipPortAddr is empty");
        }
        String[] server = ipPortAddr.split(":");
        if (server.length != 2) {
            throw new IllegalArgumentException(String.format(
                    "invalid ipPortAddr format, addr=%s", ipPortAddr));
        }
        String ip = server[0];
        // A non-numeric port throws NumberFormatException before the range check runs.
        Long port = Long.valueOf(server[1]);
        if (!CommonUtils.isIPAddressValid(server[0])
                || !(port > 0)) {
            throw new IllegalArgumentException(String.format("observer addr (%s,%d) must is not valid!", ip, port));
        }
        this.ip = ip;
        this.port = port;
    }

    /**
     * Get the ip and port of server in string separated by :
     *
     * @return the string
     */
    public String getAddrString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(ip).append(":").append(port);
        return buffer.toString();
    }

    /**
     * Whether the info of observer instance is valid ip:port .
     *
     * @return the boolean
     */
    public boolean isValid() {
        // This is checked on each call, since setIp and setPort store values without validation.
        return CommonUtils.isIPAddressValid(this.ip) && this.port > 0;
    }

    @Override
    public String toString() {
        return "ObServerAddr [" + ip + ":" + port + "]";
    }

    /**
     * This uses ip and port, the same fields that equals compares. port is a Long, so it is
     * compared by value.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((ip == null) ? 0 : ip.hashCode());
        result = prime * result + ((port == null) ? 0 : port.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ObServerAddr other = (ObServerAddr) obj;
        if (ip == null) {
            if (other.ip != null) {
                return false;
            }
        } else if (!ip.equals(other.ip)) {
            return false;
        }
        if (port == null) {
            if (other.port != null) {
                return false;
            }
        } else if (!port.equals(other.port)) {
            return false;
        }
        return true;
    }

    /**
     * Gets ip.
     *
     * @return the ip
     */
    public String getIp() {
        return ip;
    }

    /**
     * Sets ip.
     *
     * @param ip the ip
     */
    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Gets port.
     *
     * @return the port
     */
    public Long getPort() {
        return port;
    }

    /**
     * Sets port.
     *
     * @param port the port
     */
    public void setPort(Long port) {
        this.port = port;
    }

    @Override
    public int compareTo(ObServerAddr other) {
        if (null == other || !this.isValid() || !other.isValid()) {
            return 0;
        } else {
            if (this.ip.compareTo(other.ip) > 0) {
                return 1;
            } else if (this.ip.compareTo(other.ip) < 0) {
                return -1;
            }

            // The ports unbox here. Both are non-null, because isValid already unboxed them above.
            if (this.port > other.port) {
                return 1;
            } else if (this.port < other.port) {
                return -1;
            } else {
                return 0;
            }
        }
    }

}
