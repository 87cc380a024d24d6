/*
 * Loads a cluster's root-server list (rslist) as JSON from a config-server URL, falls back to a
 * locally cached copy, and keeps the newest valid list in a field that other code reads through
 * getRsList. init loads the rslist first; then, unless the global config ignores the IDC region
 * URL, it loads the IDC-to-region mapping from a URL derived from the rslist URL (or from that
 * mapping's cache file) and schedules a periodic mapping task. Every parsed response is checked
 * against the remembered cluster name and id. A list that differs from the current one replaces
 * it, refreshes the sys dummy entry in the global table cache, and is written to the cache file
 * when it came from remote. refreshRslist and addRefreshRslistTask let a background task repeat
 * the remote fetch.
 */
package com.alipay.oceanbase.obproxy.resource;

import com.alipay.oceanbase.obproxy.cache.ObIdcRegionCache;
import com.alipay.oceanbase.obproxy.cache.ObTableCache;
import com.alipay.oceanbase.obproxy.common.task.ObIdcRegionMappingTask;
import com.alipay.oceanbase.obproxy.common.task.ObRslistFetchTask;
import com.alipay.oceanbase.obproxy.common.task.ObTaskThread;
import com.alipay.oceanbase.obproxy.config.ObConfigProcessor;
import com.alipay.oceanbase.obproxy.config.ObGlobalConfig;
import com.alipay.oceanbase.obproxy.data.ObReplicaType;
import com.alipay.oceanbase.obproxy.data.ObServerAddr;
import com.alipay.oceanbase.obproxy.data.ObServerRole;
import com.alipay.oceanbase.obproxy.data.ReplicaLocation;
import com.alipay.oceanbase.obproxy.data.TableEntry;
import com.alipay.oceanbase.obproxy.data.TableEntryKey;
import com.alipay.oceanbase.obproxy.data.TenantLocation;
import com.alipay.oceanbase.obproxy.druid.support.logging.Log;
import com.alipay.oceanbase.obproxy.druid.support.logging.LogFactory;
import com.alipay.oceanbase.obproxy.exception.UnexpectedException;
import com.alipay.oceanbase.obproxy.util.CommonUtils;
import com.alipay.oceanbase.obproxy.util.FileUtil;
import com.alipay.oceanbase.obproxy.util.HttpUtil;
import com.alipay.oceanbase.obproxy.util.ObPair;
import com.alipay.oceanbase.obproxy.util.TableEntryUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObConfigServerProcessor {

    private static final Log logger = LogFactory.getLog("taskLogger");

    /**
     * Current rslist. handleRsList replaces the whole reference instead of mutating it, so a
     * caller still holding the old list keeps reading the old contents.
     */
    private List <ReplicaLocation> rsList = new CopyOnWriteArrayList<ReplicaLocation>();
    private String cluster = "";
    /**
     * -1 means not yet known: the first response checked by checkDataInfo sets it, and later
     * responses are compared with it.
     */
    private long clusterId = -1;
    private String url = "";
    /**
     * Stays empty until getIdcRegionFromRemote derives it from url. getIdcRegionFromLocal builds
     * its file name from whatever value it holds, which is why init tries remote before local.
     */
    private String idcRegionUrl = "";
    /**
     * Case-insensitive, so replaceFirst in getIdcRegionFromRemote swaps the rslist endpoint name
     * whatever its capitalisation.
     */
    private static Pattern pattern = Pattern.compile("ObRootServiceInfo", Pattern.CASE_INSENSITIVE);

    /**
     * When non-null, remote loads in loadRsList use this text instead of an HTTP request; local
     * file loads are unaffected.
     */
    private String mockUrlContent = null;

    public ObConfigServerProcessor(String rsUrl, String clusterName) {
        this.url = rsUrl;
        this.cluster = clusterName;
    }

    /**
     * Returns false when neither source yields a nonempty rslist or when the mapping task cannot
     * be added. Failing to load the IDC mapping from both remote and local does not make it fail,
     * and the task is still added.
     */
    public boolean init() throws SQLException {
        boolean ret = true;
        List <ReplicaLocation> list = null;
        // The remote load already installs a changed list through handleRsList, so the returned
        // list only decides whether to fall back. A cluster mismatch throws SQLException here
        // instead of falling back.
        list = this.getRsListFromRemote();
        if (null == list || list.isEmpty()) {
            logger.warn(String
                    .format(
                            "fail to get rslist from config server, now try to get rslist from local file, cluster=%s, rsUrl=%s",
                            cluster, url));
            list = this.getRsListFromLocalFile();
            if (null == list || list.isEmpty()) {
                logger.error(String
                        .format(
                                "fail to get rslist from both config server and local cached file, cluster=%s, rsUrl=%s",
                                cluster, url));
                ret = false;
            }
        }
        if(ret){
            boolean ignoreIdcRegionUrl = ObGlobalConfig.getInstance().isIgnoreIdcRegionUrl();
            if (!ignoreIdcRegionUrl) {
                // The local mapping cache is read only when the remote fetch fails, and its result
                // is ignored.
                if (!getIdcRegionFromRemote()) {
                    getIdcRegionFromLocal();
                }
                ret = addIdcRegionMappingTask();
            } else {
                logger.info("ignoreIdcRegionUrl, no need pull idcRegion from url");
            }
        }
        return ret;
    }

    public String getClusterName() {
        return cluster;
    }

    public long getClusterId() {
        return clusterId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public final List <ReplicaLocation> getRsList() {
        return rsList;
    }

    /**
     * Remote first, then the cache file whose name comes from the given URL and the cluster. The
     * list returned is the parsed one, which may equal the current list without replacing it.
     */
    public List <ReplicaLocation> getRsList(String url) throws SQLException {
        List <ReplicaLocation> rsList = null;
        boolean isFromRemote = true;
        rsList = loadRsList(isFromRemote, url);
        if (null == rsList || rsList.isEmpty()) {
            logger.info(String.format("fail to get rslist from config server,"
                                      + "now try to get rslist from local file, cluster=%s, rsUrl=%s", cluster, url));
            isFromRemote = false;
            rsList = loadRsList(isFromRemote, url);
        }
        return rsList;
    }

    public List <ReplicaLocation> getRsListFromRemote() throws SQLException {
        boolean isFromRemote = true;

        return loadRsList(isFromRemote, url);
    }

    public List <ReplicaLocation> getRsListFromLocalFile() throws SQLException {
        boolean isFromRemote = false;

        return loadRsList(isFromRemote, url);
    }

    /**
     * Returns an empty list, never null, when parsing fails, except on a cluster mismatch, which
     * throws. Only remote content is ever written back to the cache file.
     */
    private List <ReplicaLocation> loadRsList(boolean isFromRemote, String rsUrl) throws SQLException {
        List <ReplicaLocation> rsList = null;
        boolean needUpdateFile = true;
        String content = "";

        if (isFromRemote) {
            if (null == mockUrlContent) {
                content = HttpUtil.getStringFromUrl(rsUrl);
            } else {
                content = mockUrlContent;
            }
        } else {
            needUpdateFile = false;
            // The file key is the URL's data id, an underscore and the cluster name, the same form
            // updateFile uses in handleRsList.
            content = FileUtil.loadFromFile(FileUtil.getDataId(rsUrl) + "_" + cluster);
        }
        rsList = parseRsList(content);
        // handleRsList ignores an empty list, so a failed fetch leaves the current rslist in
        // place.
        handleRsList(rsList, content, needUpdateFile);

        return rsList;
    }

    /**
     * Only a nonempty list that isRsListChanged reports as different replaces the current one. The
     * UnexpectedException catch covers isRsListChanged's throw on empty input, which the guard
     * above already prevents.
     */
    private void handleRsList(List <ReplicaLocation> rsList, String content, boolean needUpdateFile) {
        if (null != rsList && !rsList.isEmpty()) {
            try {
                if (this.isRsListChanged(rsList)) {
                    // The swap must come first because updateSysDummyEntryFromRsList reads
                    // this.rsList, not the parameter.
                    this.rsList = rsList;

                    updateSysDummyEntryFromRsList();

                    if (needUpdateFile) {
                      FileUtil.updateFile(FileUtil.LOCAL_JAR_PATH, FileUtil.getDataId(url) + "_" + cluster, content);
                   }

                    logger.info(String.format("local rs list file has been updated, rslist=%s, cluster=%s", this.rsList, cluster));
                } else {
                    logger.info(String.format("the same rslist, no need update, rslist=%s, cluster=%s",
                            this.rsList, cluster));
                }
            } catch (UnexpectedException e) {
                logger.error("unexpected error", e);
            }
        }
    }

    /**
     * Throws IllegalArgumentException for a missing object or a bad HTTP header. It throws
     * SQLException only on a name or id mismatch while enableCheckRslistClusterName is on. With
     * the check off, the stored values are kept: local "a" against remote "b" logs an error and
     * stays "a", and an id mismatch passes silently.
     */
    private void checkDataInfo(JSONObject json, JSONObject data) throws SQLException {
        if (null == json || null == data) {
            throw new IllegalArgumentException(String.format("invalid json or data json=%s, data=%s", json, data));
        }

        boolean isValidHttpHead = HttpUtil.checkHttpHeader(json);
        if (!isValidHttpHead) {
            throw new IllegalArgumentException("invalid json config");
        }

        String cluster = data.getString("ObRegion");
        long clusterId = data.getLong("ObRegionId");
        // A blank cluster name from the constructor is filled from the first response, and every
        // later response is compared with it.
        if (StringUtils.isBlank(this.cluster)) {
            this.cluster = cluster;
        } else if (!this.cluster.equals(cluster)) {
            logger.error(String.format("cluster name does not match, local cluster=%s, remote cluster=%s", this.cluster, cluster));
            if (ObGlobalConfig.getInstance().isEnableCheckRslistClusterName()) {
                throw new SQLException(String.format("cluster name does not match, local cluster:%s, remote cluster:%s",
                        this.cluster, cluster));
            }
        }
        if (-1 == this.clusterId) {
            this.clusterId = clusterId;
        } else if (this.clusterId != clusterId) {
            if (ObGlobalConfig.getInstance().isEnableCheckRslistClusterName()) {
                throw new SQLException(String.format("cluster id does not match, local clusterId:%d, remote clusterId:%d",
                        this.clusterId, clusterId));
            }
        }
    }

    /**
     * Turns every exception, SQLException included, into false, so a cluster mismatch during IDC
     * region parsing never propagates.
     */
    private boolean isCheckDataInfoSucc(JSONObject json, JSONObject data) {
        boolean succ = true;
        try {
            checkDataInfo(json, data);
        } catch (Exception e) {
            logger.warn("fail to check data info", e);
            succ = false;
        }
        return succ;
    }

    /**
     * Entries are collected in a temporary list and added only once every one is valid, so a
     * single bad entry gives an empty result rather than a partial list.
     */
    private List <ReplicaLocation> parseRsList(String content) throws SQLException {

        List <ReplicaLocation> rsList = new CopyOnWriteArrayList<ReplicaLocation>();

        try {
            if (null == content){
                throw new IllegalArgumentException("invalid json content, content is null");
            }

            content = content.trim();

            JSONObject json = new JSONObject(content);

            JSONObject data = json.getJSONObject("Data");
            checkDataInfo(json, data);

            JSONArray array = data.getJSONArray("RsList");
            // Read-only servers are appended after the main RsList entries, and both kinds go
            // through the same conversion.
            List<Object> tempRsList = array.toList();

            if (data.has("ReadonlyRsList")) {
                JSONArray readonlyArray = data.getJSONArray("ReadonlyRsList");
                if (null != readonlyArray && readonlyArray.length() > 0) {
                    List<Object> readonlyList = readonlyArray.toList();
                    tempRsList.addAll(readonlyList);
                }
            }

            List <ReplicaLocation> tempReplicaList = new ArrayList<ReplicaLocation>();
            for (int i = 0; i < tempRsList.size(); i++) {
                // The port comes from sql_port, not from the address, and only the text before the
                // first colon of address is used. For example, address "h1:2882" with sql_port
                // 2881 gives server h1 on port 2881. A missing sql_port raises an exception that
                // the final catch swallows, so the result is empty.
                Map<String, String> location = (Map)tempRsList.get(i);
                String addr = location.get("address");
                String role = location.get("role");
                Long port = Long.parseLong(location.get("sql_port").toString());

                String[] ipPort = addr.split(":");
                String ip = ipPort[0];

                ObServerAddr server = new ObServerAddr(ip, port);
                // The config server JSON carries no replica type, so every entry is marked
                // UNKNOWN.
                ReplicaLocation replica = new ReplicaLocation(ObServerRole.getRole(role), server, ObReplicaType.UNKNOWN);
                if (!replica.isValid()) {
                    throw new IllegalArgumentException(
                            String.format("invalid replica from json config %s", replica.toString()));
                }
                tempReplicaList.add(replica);
            }
            rsList.addAll(tempReplicaList);

            logger.info(String.format("succ to parse json, rslist: %s, content: %s", rsList, json));
        } catch (JSONException e) {
            logger.warn(String.format("fail to parse json: %s", CommonUtils.getPrintedSql(content)), e);
        } catch (IllegalArgumentException e) {
            logger.warn(String.format("fail to parse json: %s", CommonUtils.getPrintedSql(content)), e);
        } catch (SQLException sqlExp) {
            logger.warn(String.format("fail to parse json: %s", CommonUtils.getPrintedSql(content)), sqlExp);
            throw sqlExp;
        } catch (Exception e) {
           logger.warn(String.format("fail to parse json: %s", CommonUtils.getPrintedSql(content)), e);
        }

        return rsList;
    }

    /**
     * Compares size and then membership using ReplicaLocation equality, ignoring order: current
     * [A,B] against new [B,A] is unchanged, and against [A,C] it is changed. Same-size duplicates
     * also pass, so [A,A] against current [A,B] counts as unchanged. Null or empty input throws.
     */
    public boolean isRsListChanged(List<ReplicaLocation> rsList) {
        boolean ret = false;
        if (null != rsList && !rsList.isEmpty()) {
            if (null == this.rsList || this.rsList.isEmpty()) {
                ret = true;
            } else if (this.rsList.size() != rsList.size()) {
                ret = true;
            } else {
                for (ReplicaLocation replica : rsList) {
                    if (!this.rsList.contains(replica)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            throw new UnexpectedException("rsList is null or empty");
        }
        return ret;
    }

    /**
     * Remote only, with no local fallback. A failed fetch keeps the current list, and the
     * SQLException is logged without its stack trace.
     */
    public void refreshRslist() {
        List <ReplicaLocation> rsList = null;
        try {
            rsList = this.getRsListFromRemote();
            if (logger.isDebugEnabled()) {
                logger.debug(String.format("finish refresh rslist, rslist=%s, cluster=%s, url=%s", rsList, cluster, url));
            }
        } catch (SQLException e) {
            logger.warn(String.format("fail to refresh newest rslist, cluster=%s, url=%s", cluster, url));
        }
    }

    /**
     * Returns true only when the cache file has nonblank content that parseIdcRegion accepts.
     * Every exception is swallowed.
     */
    public boolean getIdcRegionFromLocal() {
        boolean isSuccess = false;
        try {
            String content = FileUtil.loadFromFile(FileUtil.getDataId(idcRegionUrl) + "_" + cluster);
            logger.info(String.format("getIdcRegionFromLocal, content=%s, url=%s", content, idcRegionUrl));
            if(StringUtils.isNotBlank(content)){
                if(parseIdcRegion(content)){
                    isSuccess = true;
                }
            }
        } catch (Exception ex) {
            logger.error(String.format("fail to getIdcRegionFromLocal , cluster=%s, url=%s", cluster, idcRegionUrl));
        }
        return isSuccess;
    }

    public boolean getIdcRegionFromRemote() {
        boolean isSuccess = false;
        try {
            if(StringUtils.isBlank(idcRegionUrl)){
                idcRegionUrl = url;
                if(idcRegionUrl.toLowerCase().contains("ObRootServiceInfo".toLowerCase())){
                    Matcher matcher = pattern.matcher(idcRegionUrl);
                    idcRegionUrl = matcher.replaceFirst("ObIDCRegionInfo");
                }else{
                    idcRegionUrl = idcRegionUrl + "_idc_list";
                }
            }

            String content = HttpUtil.getStringFromUrl(idcRegionUrl);
            logger.info(String.format("getIdcRegionFromRemote, content=%s, url=%s", content, idcRegionUrl));
            if (StringUtils.isNotBlank(content)) {
                if (parseIdcRegion(content)) {
                    isSuccess = true;
                    // The cache file is written only after a successful parse, so it always holds
                    // content that parsed.
                    FileUtil.updateFile(FileUtil.LOCAL_JAR_PATH, FileUtil.getDataId(idcRegionUrl) + "_" + cluster, content);
                }
            }
        } catch (Exception ex) {
            logger.error(String.format("fail to getIdcRegionFromRemote, cluster=%s, url=%s", cluster, idcRegionUrl), ex);
        }
        return isSuccess;
    }

    /**
     * Returns false on a failed data check, a non-object entry or a blank idc or region, and then
     * leaves ObIdcRegionCache untouched. Malformed JSON throws out of this method, and both
     * callers catch it. An empty IDCList succeeds without rebuilding the cache. IDC names are
     * stored lowercased.
     */
    private boolean parseIdcRegion(String content) {
        List<ObPair<String, String>> idcRegionPairs = new ArrayList<ObPair<String, String>>();
        boolean isSuccess = true;
        JSONObject json = new JSONObject(content);
        JSONObject data = null;
        JSONArray jsonArray = null;

        if(null == (data = json.getJSONObject("Data"))){
            logger.error("parse JSONObject of 'Data' failed");
            isSuccess = false;
        } else if(!isCheckDataInfoSucc(json, data)){
            logger.error("check data info failed");
            isSuccess = false;
        } else if(null != (jsonArray = data.getJSONArray("IDCList"))){
            for (Object obj : jsonArray) {
                if(obj instanceof JSONObject){
                    JSONObject jsonObject = (JSONObject)obj;
                    String idc = jsonObject.getString("idc");
                    String region = jsonObject.getString("region");
                    if(StringUtils.isNotBlank(idc) && StringUtils.isNotBlank(region)){
                        String idcLowerName = idc.toLowerCase();
                        idcRegionPairs.add(new ObPair<String, String>(idcLowerName, region));
                    }else{
                        logger.error(String.format("idc or region is null, idc=%s, region=%s", idc, region));
                        isSuccess = false;
                        break;
                    }
                } else {
                    logger.error(String.format("object type is not JSONObject, obj=%s", obj));
                    isSuccess = false;
                    break;
                }
            }
        } else {
            logger.error("parse JSONArray of 'IDCList' failed");
            isSuccess = false;
        }

        if (isSuccess) {
            if(idcRegionPairs.isEmpty()) {
                logger.info(String.format("empty idc region mapping, cluster=%s, idcRegionUrl=%s", cluster, idcRegionUrl));
            }else{
                isSuccess = ObIdcRegionCache.reBuildCacheMap(idcRegionPairs);
            }
        }
        return isSuccess;
    }

    /**
     * Returns whether the shared task thread accepted the rslist fetch task.
     */
    public boolean addRefreshRslistTask() {
        ObRslistFetchTask task = new ObRslistFetchTask(cluster, this);
        return ObTaskThread.getInstance().addTask(task);
    }

    private boolean addIdcRegionMappingTask() {
        // The configured period is narrowed to int before and after
        // CommonUtils.getRandomHalfToFull, so a value beyond int range wraps.
        int repeatIntervalMs = (int) CommonUtils.getRandomHalfToFull((int) ObConfigProcessor.obGlobalConfig.getRefreshIdcRegionMappingMs());
        ObIdcRegionMappingTask obIdcRegionMappingTask = new ObIdcRegionMappingTask(cluster, repeatIntervalMs, this);
        return ObTaskThread.getInstance().addTask(obIdcRegionMappingTask);
    }

    // Rebuilds the sys dummy entry from the rs list unless the cached
    // dummy entry already contains every rs list server.
    private void updateSysDummyEntryFromRsList() {
        boolean isContainAll = isContainAllRsListServers(cluster, rsList);
        if (!isContainAll) {
            TenantLocation tenantLocation = new TenantLocation();
            tenantLocation.setReplicasWithRsList(rsList);
            TableEntry entry = TableEntryUtils.buildSysDummyEntry(cluster, tenantLocation);
            logger.info(String.format("will update sys dummy entry by rs list, %s", entry));
            try {
                // A failure here is only logged; this.rsList has already been replaced, so the
                // rslist and the dummy entry can then differ.
                ObTableCache.getGlobalTableCache().addTableEntry(entry);
            } catch (UnexpectedException e) {
                logger.warn(String.format("fail to add sys dummy entry, entry=%s", entry), e);
            }
        }
    }

    /**
     * Matches servers by address only, ignoring role. Returns false for null arguments, a missing
     * dummy entry, a missing location or missing replicas. An empty rsList also returns false,
     * because isFound never becomes true. For example, rsList [A,B] against dummy [A,B,C] is true,
     * while [A,D] stops at D and is false.
     */
    public static boolean isContainAllRsListServers(String clusterName, List <ReplicaLocation> rsList) {
        boolean isContainAll = false;
        if (null != clusterName && null != rsList) {
            TableEntryKey sysDummykey = TableEntryKey.getSysDummyEntryKey(clusterName);
            TableEntry sysDummyEntry = ObTableCache.getGlobalTableCache().getTableEntryDirect(sysDummykey);
            if (null != sysDummyEntry) {
                TenantLocation sysTenantLocation = sysDummyEntry.getTenantLocation();
                if (null != sysTenantLocation) {
                    List <ReplicaLocation> dummyReplicaList = sysTenantLocation.getReplicas();
                    if (null != dummyReplicaList) {
                        boolean isFound = false;

                        for (ReplicaLocation rslistReplica : rsList) {
                            isFound = false;

                            for (ReplicaLocation dummyReplica : dummyReplicaList) {
                                if (rslistReplica.getAddr().equals(dummyReplica.getAddr())) {
                                    isFound = true;
                                    break;
                                }
                            }

                            if (!isFound) {
                                break;
                            }
                        }

                        // The loop stops at the first server not found, so isFound after the loop
                        // is true only if every rsList server matched.
                        if (isFound) {
                            isContainAll = true;
                        }
                    }
                }
            }
            logger.info(String.format("rsList=[%s], sysDummyEntry=[%s], isContain=%b", rsList, sysDummyEntry, isContainAll));
        } else {
            logger.error(String.format("invalid argument, clusterName=[%s], rsList=[%s]", clusterName, rsList));
        }

        return isContainAll;
    }

    public String getMockUrlContent() {
        return mockUrlContent;
    }

    /**
     * Setting null restores HTTP fetching for remote loads.
     */
    public void setMockUrlContent(String mockUrlContent) {
        this.mockUrlContent = mockUrlContent;
    }
}
