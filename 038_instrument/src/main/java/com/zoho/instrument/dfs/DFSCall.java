/*
 * Records one distributed-file-system operation: path, operation code, read and write bytes,
 * cluster and data-node addresses, and name-node and data-node times. The factories set the path
 * and operation, turn off addToDestSummary and choose a call type code, optionally from a display
 * name. setPath uses the same request data-size budget as query text elsewhere, and the byte
 * setters also update the base rx and tx. asMap and loadValues write and read eight coded entries
 * after the parent's.
 */
package com.zoho.instrument.dfs;

import com.zoho.instrument.Call;
import com.zoho.instrument.Configuration;
import com.zoho.instrument.InstrumentManager;
import com.zoho.instrument.ObjectMapper;
import com.zoho.instrument.Request;

import java.util.Map;

public class DFSCall extends Call {

    /**
     * Codes meant for setOperation. Nothing here checks that a stored value is one of them.
     */
    public static final Integer READ = 1;
    public static final Integer WRITE = 2;
    public static final Integer UPDATE = 3;
    public static final Integer DELETE = 4;
    public static final Integer APPEND = 5;
    public static final Integer LIST = 6;


    private long writeBytes;
    private long readBytes;
    private long dnTime ;
    private long nnTime ;
    private String path;
    private String clusterIp;
    private String dnips;
    private int operation;



    /**
     * The path is set first, so its length is charged to the current request before the call type
     * is known.
     */
    public static DFSCall newInstance(String path, Integer operation) {

        DFSCall call = new DFSCall();
        call.setPath(path);
        call.setOperation(operation);
        call.addToDestSummary = false;
        call.setCallType(ObjectMapper.getCodeForClass(DFSCall.class));
        return call;
    }
    /**
     * The display name is resolved through getCodeForName. When it yields null, the class code set
     * by the first factory stays in place.
     */
    public static DFSCall newInstance(String path, Integer operation, String callDisplayName) {
        DFSCall call = newInstance(path, operation);
        if(callDisplayName != null) {
            String callCode = ObjectMapper.getCodeForName(callDisplayName);
            if (callCode != null) {
                call.setCallType(callCode);
            }
        }
        return call;
    }

    public void start() {
        super.start();
    }


    public long getReadBytes() {
        return readBytes;
    }

    /**
     * Mirroring into rx lets code that reads the base call, such as stats built from getRx, see
     * the read count.
     */
    public void setReadBytes(long readBytes) {
        this.readBytes = readBytes;
        setRx(readBytes);
    }

    public long getWriteBytes() {
        return writeBytes;
    }

    /**
     * Mirroring into tx lets code that reads the base call, such as stats built from getTx, see
     * the write count.
     */
    public void setWriteBytes(long writeBytes) {
        this.writeBytes = writeBytes;
        setTx(writeBytes);
    }

    public String getPath() {
        return path;
    }

    /**
     * If the request already holds 95 and the path has 10 characters against a limit of 100, the
     * path is stored as "-" and the size becomes 96. Otherwise the size grows by the full length.
     * When a request exists, path must be non-null.
     */
    public void setPath(String path) {
        this.path = path;
        
        Request req = InstrumentManager.getCurrentRequest();
		if (req == null) {
			return;
		}
		int totalDataSize = req.currentDataSize + path.length();

		if (totalDataSize > Configuration.getFromConstantMap(Configuration.Constants.METRIC_DATA_SIZE).intValue()) {
			this.path = "-";
			req.currentDataSize++;
		} else {
			req.currentDataSize = totalDataSize;
		}
    }

    public String getClusterIP() {
        return clusterIp;
    }

    public void setClusterIP(String clusterIP) {
        this.clusterIp = clusterIP;
    }

    public String getDataNodeIPs() {
        return dnips;
    }

    public void setDataNodeIPs(String datanodeIPs) {
        this.dnips = datanodeIPs;
    }

    public Integer getOperation() { return operation; }


    /**
     * The Integer is unboxed into an int field, so passing null throws NullPointerException.
     */
    public void setOperation(Integer operation) {
        this.operation = operation;
    }


    public long getNNTime() {
        return nnTime;
    }

    public void setNNTime(long nnTime) {
        this.nnTime = nnTime;
    }



    public long getDNTime() {
        return dnTime;
    }


    /**
     * Cluster "c" with data nodes "d1" gives "c$d1". With no cluster the result is null even if
     * data nodes are set.
     */
    protected String getDestination() {
        String param = getClusterIP();
        if(param == null) {
            return null;
        }
        String dataNode = getDataNodeIPs();
        if(dataNode != null) {
            param = param + "$" + dataNode;
        }
        return param;
    }


    public void setDNTime(long dnTime) {
        this.dnTime = dnTime;
    }

    public String toString() {
        return "Path : "+ getPath() + " Operation : "+ getOperation()+" Read Bytes : "+ getReadBytes()+" Write Bytes : "+ getWriteBytes()+
                " Cluster IP : "+getClusterIP()+" NN Time : "+getNNTime()+" DN Time : "+getDNTime();
    }

    public Map<Object,Object> asMap()
    {
        Map<Object,Object> map = super.asMap();
        map.put(DFSMarshallerUtil.READBYTES,getReadBytes());
        map.put(DFSMarshallerUtil.WRITEBYTES,getWriteBytes());
        map.put(DFSMarshallerUtil.PATH,getPath());
        map.put(DFSMarshallerUtil.OPERATION,getOperation());
        map.put(DFSMarshallerUtil.CLUSTERIP,getClusterIP());
        map.put(DFSMarshallerUtil.DNIPS,getDataNodeIPs());
        map.put(DFSMarshallerUtil.NNTIME,getNNTime());
        map.put(DFSMarshallerUtil.DNTIME,getDNTime());
        return map;
    }

    static class DFSMarshallerUtil
    {
        static final Integer READBYTES = 1;
        static final Integer WRITEBYTES = 2;
        static final Integer PATH = 3;
        static final Integer OPERATION = 4;
        static final Integer CLUSTERIP = 5;
        static final Integer DNIPS = 6;
        static final Integer NNTIME = 7;
        static final Integer DNTIME = 8;
    }

    public void loadValues(Map map)
    {
        super.loadValues(map);
        // Byte counts are read with getAsInt and widened to long, while both times use getAsLong.
        // These setters also refresh rx and tx.
        setReadBytes(getAsInt(map,DFSMarshallerUtil.READBYTES,0));
        setWriteBytes(getAsInt(map,DFSMarshallerUtil.WRITEBYTES,0));
        // setPath applies the budget again on load. A missing path throws when a current request
        // exists.
        setPath((String) map.get(DFSMarshallerUtil.PATH));
        setOperation(getAsInt(map,DFSMarshallerUtil.OPERATION,0));
        setClusterIP((String) map.get(DFSMarshallerUtil.CLUSTERIP));
        setDataNodeIPs((String) map.get(DFSMarshallerUtil.DNIPS));
        setNNTime(getAsLong(map,DFSMarshallerUtil.NNTIME,0L));
        setDNTime(getAsLong(map,DFSMarshallerUtil.DNTIME,0L));
    }

}
