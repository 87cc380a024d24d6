/*
 * Wraps one pooled JDBC connection to a server, together with that server's address and the
 * driver-level connection id read when it was wrapped. The connection is expected to be a
 * DruidPooledConnection around a ConnectionImpl. Most accessors unwrap it and read status,
 * feedback elements, trace ids or statistics from the driver's IO layer, so they need a live
 * reference of that shape. close and physicalClose both clear the reference afterwards, which
 * isClosed and isValid then report; the null-checked accessors return empty values instead.
 */
package com.alipay.oceanbase.obproxy.connection;

import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.druid.pool.DruidDataSource;
import com.alipay.oceanbase.obproxy.druid.pool.DruidPooledConnection;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.mysql.jdbc.ConnectionImpl;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBElement;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBFollowerFirst;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFBLocation;
import com.alipay.oceanbase.obproxy.mysql.jdbc.feedback.ObFeedbackType;

import java.sql.Connection;
import java.sql.SQLException;

public class ObServerConnection {
          private static final Log logger = LogFactory.getLog("commonLogger");

          /**
           * Set to null by close and physicalClose; accessors that unwrap it without a null check
           * must only be called before that.
           */
          private Connection           conn    = null;
          /**
           * The no-argument constructor leaves a fresh ObServerAddr here, replaced through setAddr
           * or by the other constructor.
           */
          private ObServerAddr         addr    = new ObServerAddr();
          private long                 connectionId = 0;

          public void close() throws SQLException{
            // Repeated calls do nothing once conn is null; unlike physicalClose, this goes through
            // the pooled wrapper's own close.
            if (isDruidConnNotNull()) {
                if (logger.isDebugEnabled()) {
                    logger.debug(String.format("Connection will closed, %s",this));
                }
                conn.close();
                conn = null;
            }
          }

          public void physicalClose() throws SQLException{
              if (isDruidConnNotNull()) {
                  // Asks the owning DruidDataSource to discard this connection. When the holder or
                  // its data source is already gone, only a warning is logged; either way the
                  // reference is cleared.
                  DruidPooledConnection pooledConnection = (DruidPooledConnection)conn;
                  if (null != (pooledConnection).getConnectionHolder() &&
                      null != pooledConnection.getConnectionHolder().getDataSource()) {
                    DruidDataSource dataSource = (DruidDataSource) pooledConnection
                           .getConnectionHolder().getDataSource();
                    dataSource.executeDiscardConnection(pooledConnection, null);
                  }else {
                      logger.warn(String.format("physical connection has been closed, holder=%s",
                              pooledConnection.getConnectionHolder()));
                  }
                  conn = null;
              }
          }

          public boolean isClosed() throws SQLException{
              // True both after this wrapper's own close paths and when the driver reports the
              // connection closed.
              return null ==conn || conn.isClosed();
          }
          public boolean isDruidConnNotNull()throws SQLException{
              return null != conn;
          }
          public ObServerConnection(final ObServerAddr addr, Connection conn) {
            this.addr = addr;
            this.conn = conn;
              // Unwraps now to record the driver's connection id, so conn must be a
              // DruidPooledConnection over a ConnectionImpl; the id keeps its value after conn is
              // cleared.
              connectionId  = ((ConnectionImpl)((DruidPooledConnection)this.conn).getConnection()).getId();
          }

          /**
           * Leaves conn null and connectionId 0, so isValid stays false.
           */
          public ObServerConnection(){}

          public int fetchServerStatus()  throws SQLException {
              return ((ConnectionImpl)((DruidPooledConnection)conn).getConnection()).getIO().getServerStatus();
          }

          public boolean isPartitionHit() throws SQLException {
            return ((ConnectionImpl)((DruidPooledConnection)conn).getConnection()).getIO().isPartitionHit();
          }
          public boolean supportExtraOkPacket() throws SQLException {
              return ((ConnectionImpl)((DruidPooledConnection)conn).getConnection()).getIO().isEnableExtraOKPacket();
          }

           public boolean supportAbundantFeedback() throws SQLException {
               boolean support = false;
               ConnectionImpl conn = (ConnectionImpl)((DruidPooledConnection)this.conn).getConnection();
               // Unlike the other IO accessors, this one checks that the inner connection exists
               // and is alive, and returns false otherwise.
               if (null != conn && conn.isAlive()) {
                   support = conn.getIO().isEnableAbundantFeedback();
               }
               return support;
          }

          public String getServerTraceId() throws SQLException {
            return ((ConnectionImpl)((DruidPooledConnection)conn).getConnection()).getIO().getServerTraceId();
          }

          public ObFBFollowerFirst.ObFollowerFirstFeedbackType getFollowerFirstFeedBackType() throws SQLException {
              // FFF_HIT_MIN is the fallback when the driver holds no follower-first feedback
              // element.
              ObFBFollowerFirst.ObFollowerFirstFeedbackType type = ObFBFollowerFirst.ObFollowerFirstFeedbackType.FFF_HIT_MIN;
              ObFBElement ele = ((ConnectionImpl)((DruidPooledConnection)conn).getConnection()).getIO().getFBElement(ObFeedbackType.FOLLOWER_FIRST_FB_ELE);
              if (null != ele) {
                  type = ((ObFBFollowerFirst)ele).getFffType();
              }
              return type;
          }

          public ObFBLocation getFBLocation() throws SQLException  {
              // Stays null when the driver holds no partition-location feedback element.
              ObFBLocation location = null;
              ObFBElement ele = ((ConnectionImpl)((DruidPooledConnection)conn).getConnection()).getIO().getFBElement(ObFeedbackType.PARTITION_LOCATION_FB_ELE);
              if (null != ele) {
                  location = (ObFBLocation)ele;
              }
              return location;
          }

          public String getLocalConnectionIdString() throws SQLException   {
            // Returns an empty string instead of unwrapping when conn is null; the stats accessors
            // below follow the same rule.
            String idString = "";
            if (null != conn) {
                idString = ((ConnectionImpl) ((DruidPooledConnection) conn).getConnection()).
                        getIO().getLocalConnectionIdString();
            }
            return idString;
          }

        public String getJDBCConnStatsString(){
            String statsString = "";
            if (null != conn) {
                statsString = ((ConnectionImpl) ((DruidPooledConnection) conn).getConnection()).
                        getConnectionStats().toString();
            }
            return statsString;
        }

        public void resetJDBCStats(){
            if (null != conn) {
                ((ConnectionImpl) ((DruidPooledConnection) conn).getConnection()).
                        getConnectionStats().reset();
            }
        }

          public boolean isValid(){
              // Needs a live reference and a valid address; it does not ask the server whether the
              // connection still works.
              return (null != conn) && (null != addr) && (addr.isValid());
          }

          //是否是同一个服务器ip
          public boolean isServerAddrEqual(ObServerConnection other) {
              boolean equal = false;
              // False whenever either side or its address is null; otherwise the addresses are
              // compared with ObServerAddr.equals.
              if (null != other && null != other.addr && null != addr && addr.equals(other.addr)) {
                  equal  = true;
              }
              return equal;
          }

          public Connection getConn()
          {
            return conn;
          }

          private void setConn(Connection conn)
          {
            this.conn = conn;
          }


          public ObServerAddr getAddr()
          {
            return addr;
          }
          public void setAddr(ObServerAddr addr) {
              this.addr = addr;
          }


          public String getAddrString() {
              return addr.getAddrString();
          }


          public long getConnectionId() {
              return connectionId;
          }

          /**
           * Reads the flag from the pool's connection holder, not from ConnectionImpl.
           */
          public boolean isUnderlyingReadOnly() throws SQLException {
            return ((DruidPooledConnection) conn).getConnectionHolder()
                    .isUnderlyingReadOnly();
          }

          public boolean isUnderlyingAutoCommit() throws SQLException {
            return ((DruidPooledConnection) conn).getConnectionHolder()
                    .isUnderlyingAutoCommit();
          }

          public int getCommandCount() throws SQLException {
              return ((ConnectionImpl) ((DruidPooledConnection) conn).getConnection()).
                      getIO().getCommandCount();
          }
          @Override
          public String toString() {
              // Includes the wrapped connection's own text, which prints as null after either
              // close path.
              StringBuilder buffer = new StringBuilder();
              buffer.append("ObServerConnection [");
              buffer.append("addr").append("=").append(addr);
              buffer.append(", ");
              buffer.append("connectionId").append("=").append(connectionId);
              buffer.append(", ");
              buffer.append("conn").append("=").append(conn);
              buffer.append("]");
              return buffer.toString();
          }


      }
