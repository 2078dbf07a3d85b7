/*
 * Keeps one long-lived socket session per category to the scheduler server, whose address is
 * fetched over HTTP, and runs a reader thread and a writer thread on it. After a length-prefixed
 * properties handshake, the reader parses property blocks that end with an "EOF" line, answers
 * keep-alive packets and passes each job to the IClient proxy, registering the job's queue ID
 * against the session's write queue in a static map. Outgoing jobs reach that queue through
 * addInClientQueue. Any read failure drops the session's map entries, closes the socket and
 * reconnects, retrying every five seconds.
 */
package com.zoho.scheduler;

import com.adventnet.sas.server.GridService;
import com.adventnet.sas.util.APIFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Client implements Runnable
{

    /**
     * Category whose server address is looked up on each connect; it is also sent in the handshake
     * and used in the thread names.
     */
    private Long categoryID;
    private String categoryName;
    /**
     * Decides whether the category name comes from the default grid schedules category or from the
     * database.
     */
    private boolean isDefault ;
    /**
     * Shared by every Client: maps a queue ID to the write queue of the session that first
     * received a job for it, so outgoing jobs for that queue go out over the same socket.
     */
    private static Map<Long, BlockingQueue> queueVsReaderMap = new ConcurrentHashMap<Long, BlockingQueue>();
    private static final Logger LOGGER = Logger.getLogger(Client.class.getName());
    /**
     * Time of the last connect, keep-alive ack or processed job; doKeepAliveAction measures the
     * gap from here.
     */
    private long keepAliveTime ;
    /**
     * 20 minutes in milliseconds; a keep-alive that arrives later than this after the last
     * activity ends the session.
     */
    public static long keepAliveThreshold  = 20*60*1000;
    /**
     * Socket read timeout of 15 minutes, so a silent server makes readLine throw, and that starts
     * a reconnect.
     */
    public static int soTimeOut = 15*60*1000;

    private static final String AUDITCATEGORY   = "TaskEngine";

    public Client(Long categoryID ,boolean isDefault) throws Exception
    {
        this.categoryID = categoryID;
        this.isDefault = isDefault;
    }

    /**
     * Returns only once a connection is up, because tryReConnect loops until it succeeds.
     */
    public void start() throws Exception
    {
        tryReConnect();
    }

    public void run()
    {
        try
        {
            start();
        }
        catch(Exception excp)
        {
            LOGGER.log(Level.SEVERE, "TaskEngine: Exception while initializing taskengine client", excp);
        }
    }

    /**
     * Each session gets its own write queue. The writer holds the reader so that a write failure
     * can flag the reader to stop, and the reader's failure path starts the next session.
     */
    private void startRW(OutputStream out, BufferedReader reader, Socket socket) throws Exception
    {
        BlockingQueue<QueuedJob> writeQueue = new LinkedBlockingQueue<QueuedJob>();
        ClientReader clientReader = new ClientReader(reader, writeQueue, socket);
        ClientWriter clientWriter = new ClientWriter(out, writeQueue, clientReader);
        new Thread(clientReader, "scheduler-reader-"+categoryID).start();
        new Thread(clientWriter, "scheduler-writer-"+categoryID).start();
    }


    /**
     * When no live session has registered the job's queue ID, the job is logged and dropped, for
     * example after that session's entries were removed on reconnect.
     */
    public static void addInClientQueue(QueuedJob job) throws Exception
    {
        Long queueID =  new Long(job.getQueueID());

        BlockingQueue queue =  queueVsReaderMap.get(new Long (queueID));
        if(queue == null)
        {
            LOGGER.log(Level.SEVERE, "Job was written for closed socket . Queue id is :" + queueID);
            return ;
        }
        queue.add(job);
    }

    /**
     * Loops until both the category name lookup and reconnect succeed, sleeping 5 seconds after
     * each failure; it never gives up, so the calling thread blocks until the server is reachable.
     * Resetting keepAliveTime on success keeps an old timestamp from failing the first keep-alive.
     */
    private void tryReConnect()
    {
        while(true)
        {
            try
            {
                this.categoryName = isDefault ? SGSchedulePopulator.getDefaultGridSchedulesCategory() :  SGSchedulePopulator.getCategoryNamefromDB();
                reconnect();
                keepAliveTime = System.currentTimeMillis();
                return;
            }
            catch(Exception excp)
            {
                LOGGER.log(Level.INFO, "", excp);
                try
                {
                    Thread.sleep(5000);
                }
                catch (Exception e)
                {
                    LOGGER.info("Interupted exception occurs in Thread.sleep");
                }
            }
        }
    }

    private void reconnect() throws Exception
    {
        InetSocketAddress sockAddress = HTTPRequestInvoker.getIPPortForCategory(categoryID);
        LOGGER.info("socket is : "+sockAddress.getHostName() +" port : "+sockAddress.getPort());
        Socket socket = new Socket();
        // 30 second connect timeout.
        socket.connect(sockAddress, 30000);
        socket.setSoTimeout(soTimeOut);

        OutputStream out = socket.getOutputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"utf8"));

        // Handshake sent once per connection, before the reader and writer threads start.
        Properties prop = new Properties();
        prop.setProperty("username", GridService.USERNAME);
        prop.setProperty("version", "1.1");
        prop.setProperty("category", categoryID + "");
        prop.setProperty("categoryName", categoryName);
        writeProperties(prop, out);
        startRW(out, reader, socket);
    }

    /**
     * Frames a properties block as a two-byte big-endian length followed by its UTF-8 text; for
     * example, 300 bytes gives the prefix bytes 0x01 and 0x2C. Both the handshake and the writer
     * thread use it.
     */
    private void writeProperties(Properties prop, OutputStream out) throws Exception
    {
        StringWriter writer = new StringWriter();
        prop.store(writer, null);
        String data = writer.toString();
        byte[] array = data.getBytes("utf8");
        int v = array.length;
        out.write((v >>> 8) & 0xFF);
        out.write((v >>> 0) & 0xFF);
        out.write(array);
        out.flush();
    }

    /**
     * Runs on the failed reader's thread. The session's queue IDs are removed first so that
     * addInClientQueue stops feeding a dead queue; then tryReConnect blocks until a new session
     * with fresh threads has started, after which this thread ends.
     */
    private void retry(Socket socket, List<Long> queueIDList){
        try
        {
            removeQueueFromMap(queueIDList);
            socket.close();
        }
        catch(Exception excp)
        {
            LOGGER.log(Level.INFO, "Taskengine - Exception while closing client.",excp);
        }
        tryReConnect();
        String auditMsg = "Reconnected to TaskEngine server";
        auditAndLog(auditMsg,null);
    }


    /**
     * Reader thread for one session; it collects lines until an "EOF" line and treats the gathered
     * text as one properties block.
     */
    private class ClientReader implements Runnable
    {
        BufferedReader reader;
        BlockingQueue<QueuedJob> writeQueue ;
        StringBuilder builder = new StringBuilder();
        Socket socket ;
        /**
         * Queue IDs that this reader added to the shared map, so only these are removed on
         * reconnect.
         */
        List<Long> queueIDList = new ArrayList<Long>();
        /**
         * Set by the writer on failure and checked only between reads, so the reader stops only
         * after its current readLine returns or times out.
         */
        boolean isWriterClosed = false;

        public ClientReader(BufferedReader reader, BlockingQueue<QueuedJob> writeQueue, Socket socket)
        {
            this.reader = reader;
            this.writeQueue = writeQueue;
            this.socket = socket;
        }
        public void close()
        {
            isWriterClosed = true;
        }

        public void run()
        {
            try
            {
                while(true)
                {
                    if(isWriterClosed)
                    {
                        throw new SocketException(" Client writer was closed ");
                    }
                    String line = reader.readLine();
                    if(line == null)
                    {
                        LOGGER.log(Level.SEVERE,"readline returned null so retrying connection");
                        throw new SocketException("End of stream reached");
                    }
                    if (line.equals("EOF"))
                    {
                        Properties properties = new Properties();
                        properties.load (new StringReader (builder.toString()));
                        // A fresh builder makes the next block start empty.
                        builder = new StringBuilder ();
                        if (isKeepAlivePacket(properties))
                        {
                            doKeepAliveAction(writeQueue);
                            continue;
                        }
                        QueuedJob job = QueuedJobMarshaller.getJobForClient (properties);
                        Long queueID =  new Long(job.getQueueID());
                        // Only the first session to receive a queue ID owns its map entry; a later
                        // session does not replace it.
                        if (! queueVsReaderMap.containsKey(queueID))
                        {
                            queueIDList.add(queueID);
                            queueVsReaderMap.put(queueID, writeQueue);
                        }
                        IClient client = ProxyFactory.getInstance().getIClient();
                        client.processJobFromServer(job);
                        // A processed job counts as activity for the keep-alive threshold.
                        keepAliveTime = System.currentTimeMillis();
                    }
                    else
                    {
                        // Lines are joined with CRLF so that Properties.load sees the original
                        // line breaks.
                        builder.append(line);
                        builder.append("\r\n");
                    }
                }
            }
            catch(Throwable excp)
            {
                // Every failure ends here, including the writer-closed flag, end of stream, a read
                // timeout and an overdue keep-alive, and each one leads to a reconnect.
                LOGGER.log(Level.INFO,"Exception from client while reading",excp);
                retry(socket, queueIDList);
            }
        }

    }

    private void removeQueueFromMap(List<Long> queueIDList)
    {
        for(Long queueID : queueIDList)
        {
            queueVsReaderMap.remove(queueID);
        }
    }


    /**
     * A block counts as a keep-alive when the marshaller reports 1 for it; 1 is also the queue ID
     * of the ack job built below.
     */
    private boolean isKeepAlivePacket(Properties prop) throws Exception
    {
        long queueID = QueuedJobMarshaller.getKeepAlivePacket(prop);
        return (queueID == 1L);
    }

    /**
     * Example: if the last activity was 25 minutes ago, that exceeds the 20 minute threshold and
     * the SocketException ends the session; otherwise an ack job with queue ID 1 is queued, and
     * the writer sends it as keep-alive properties.
     */
    private void doKeepAliveAction(BlockingQueue<QueuedJob> writeQueue) throws Exception
    {
        long keepAliveTimeDiff = System.currentTimeMillis() - keepAliveTime;
        if(keepAliveTimeDiff > keepAliveThreshold)
        {
            LOGGER.log(Level.INFO,"Keep alive time difference is greater than " + keepAliveThreshold + " milliseconds");
            throw new SocketException("keep alive packet was sent long time back ");
        }
        LOGGER.log(Level.INFO, "sending ack for keep alive");
        QueuedJob job = new QueuedJob(1L);
        job.setQueueID(1L);
        writeQueue.add(job);
        keepAliveTime = System.currentTimeMillis();
    }

    /**
     * Writer thread for one session; it runs until a poll, a marshal or a write throws.
     */
    private class ClientWriter implements Runnable
    {
        OutputStream out;
        BlockingQueue<QueuedJob> writeQueue ;
        ClientReader clientReader;
        boolean alive = true;

        public ClientWriter(OutputStream out, BlockingQueue<QueuedJob> writeQueue, ClientReader clientReader)
        {
            this.out = out;
            this.writeQueue = writeQueue;
            this.clientReader = clientReader;
        }
        public void run()
        {
            try
            {
                while(alive)
                {
                    // Waiting at most 5 minutes means an idle session still sends a keep-alive
                    // block at least that often.
                    QueuedJob job = writeQueue.poll(5, TimeUnit.MINUTES);
                    Properties toServer =  QueuedJobMarshaller.getKeepAliveProps();
                    // A null poll result and a queue ID 1 ack both go out as the keep-alive block;
                    // any other job is marshalled for the server.
                    if(job != null && job.getQueueID() != 1L)
                    {
                        toServer = QueuedJobMarshaller.getPropsToSendToServer(job);
                    }
                    writeProperties(toServer, out);
                }
            }
            catch(Throwable excp)
            {
                String auditMsg = "TaskEngine session has been terminated; Jobs will dispatch, once connected to TaskEngine";
                auditAndLog(auditMsg,null);
                LOGGER.log(Level.SEVERE, auditMsg, excp);
                // Clearing the queue discards this session's unsent jobs, and closing the reader
                // makes it exit and reconnect once its current read returns.
                writeQueue.clear();
                clientReader.close();
            }
        }
    }


    /**
     * Audits under the TaskEngine category with the GridService user and the local server address;
     * if auditing itself fails, the failure is only logged so the caller continues.
     */
    private void auditAndLog(String msg , Throwable excp)
    {
        try
        {
            if(excp != null)
            {
                LOGGER.log(Level.SEVERE, msg, excp);
            }
            APIFactory.getAuditLocal().audit(msg, GridService.USERNAME + "@" + APIFactory.getGridRemote().getLocalServerAddress(), AUDITCATEGORY);
        }
        catch(Throwable ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while auditing", ex);
        }
    }
}
