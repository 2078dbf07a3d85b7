/*
 * Reads an XML instrumentation configuration from a URL into a DOM and walks the children of its
 * root element. Each finding goes into static state on Configuration: threshold sets and call
 * thresholds for each request type, named constants, event settings and an HTTP response-code
 * ignore map. scan parses and then calls visitDocument, which sends each child element by tag to a
 * visitElement_ method and, once all are read, fills in defaults for request types the file left
 * out. A Request element is read in two passes that share one CallThresholds array: its own
 * attributes first, then its child call-type elements, after which the array is registered under
 * that request type.
 */
package com.zoho.instrument;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

class ConfigurationScanner {
    /**
     * Parsed tree kept between scan and visitDocument; visitDocument reads it, so it must be set
     * by a parse first.
     */
    Document document;

    private static Logger logger = Logger.getLogger(ConfigurationScanner.class.getName());

    /**
     * Asks the parser to validate against the document's DTD and turns off resolution of external
     * general entities before building the tree; the stream is closed once parsing ends, since the
     * whole tree is then in memory.
     */
    void scan(URL url) throws Exception {
        try (InputStream is = url.openStream()) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setValidating(true);
            // external general entities are not resolved
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            document = documentBuilder.parse(new InputSource(is));
        }
        // Reached only after a parse that did not throw; a parse or I/O failure propagates
        // unwrapped, while anything thrown during the walk is wrapped below.
        visitDocument();
    }

    /**
     * Accepts only a root tagged instrumentation; the walk and the default filling both run inside
     * one try, so any checked or unchecked failure from either reaches the caller as an
     * IllegalArgumentException carrying the original as its cause.
     */
    void visitDocument() {
        Element element = document.getDocumentElement();
        if (element != null && element.getTagName().equals("instrumentation")) {
            try {
                visitElement_Instrumentation(element);
                // Must run after every child is read: it only adds settings for request types and
                // RQ slots still empty, so configured values are kept and only the gaps get
                // defaults.
                addConfForMissingReqTypes();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
        } else {
            // A root with any other tag name is rejected with its tag in the message.
            throw new IllegalArgumentException("Unknown element :: " + element.getTagName());
        }
    }

    /**
     * For every request type it ensures two things: a threshold set in the configuration map and a
     * CallThresholds array whose RQ slot is filled. Types the file configured keep their entries;
     * others get the defaults from getDefaultConfMap and getThresholdsForMissingRequest.
     */
    private void addConfForMissingReqTypes() throws Exception {
        Set<Integer> reqTypes = Configuration.fetchRequestTypesConfigured();
        Set<Configuration.ConfVO> confSet;
        CallThresholds[] callThresholdsArray;
        for (Request.requestType reqType : Request.requestType.values()) {
            // Configured types are recognised by ordinal, matching the key that
            // visitElement_request stores.
            if(!reqTypes.contains(reqType.ordinal())) {
                confSet = getDefaultConfMap();
                Configuration.addInConfigurationMap(reqType.ordinal(), confSet);
            }
            // A Request element registers an array for its type, so this is null only for types
            // the file did not list; a fresh array sized to all call types is then registered
            // before its RQ slot is filled.
            callThresholdsArray = Configuration.getThresholdsByRequestType(reqType);
            CallConf callConf = ObjectMapper.getCallConfByCallCode("RQ");
            if(callThresholdsArray == null) {
               callThresholdsArray = new CallThresholds[ObjectMapper.getTotalNoCallTypes()];
                setParsedThresholdByRequestType(reqType,callThresholdsArray);
            }
            int idxInCallThresArray = callConf.getIndexInCallThresholdsArray();
            CallThresholds callThresholds = callThresholdsArray[idxInCallThresArray];
            // A Request element always fills the slot of its own call conf, so this default
            // applies when that is the RQ slot and the type had no Request element.
            if(callThresholds == null) {
                Threshold[] thresholdsArray = getThresholdsForMissingRequest(callConf);
                callThresholds = new CallThresholds(callConf,thresholdsArray);
                callThresholdsArray[idxInCallThresArray] = callThresholds;
            }
        }
    }

    /**
     * Fills fixed positions 0 to 6, so the call conf must have at least seven parameters; each
     * position is tied to the parameter looked up by name, not to its place in callConf.
     */
    private Threshold[] getThresholdsForMissingRequest(CallConf callConf) {
        Threshold[] thresholdsArray = new Threshold[callConf.getNoOfParams()];
        // 20L * 1024 * 1024 is 20971520, used for both bytes-in and bytes-out.
        thresholdsArray[0] = new Threshold(20L * 1024 * 1024, callConf.getParamConf("bytes-in"));
        thresholdsArray[1] = new Threshold(20L * 1024 * 1024, callConf.getParamConf("bytes-out"));
        // 3 * 1000 is 3000, the same limit as the default Request Duration below.
        thresholdsArray[2] = new Threshold(3 * 1000, callConf.getParamConf("duration"));
        thresholdsArray[3] = new Threshold(50, callConf.getParamConf("no-of-remote-calls"));
        thresholdsArray[4] = new Threshold(3 * 1000, callConf.getParamConf("cpu-duration"));
        thresholdsArray[5] = new Threshold(1, callConf.getParamConf("has-error"));
        // 200L * 1024 * 1024 is 209715200, matching the default Memory Allocated entry.
        thresholdsArray[6] = new Threshold(200L * 1024 * 1024, callConf.getParamConf("memory-allocated"));
        return thresholdsArray;
    }

    /**
     * Builds a new set on each call, so each request type given defaults owns its own set; values
     * mirror what visitElement_request would store, with zero for failure and connection leak.
     */
    private Set<Configuration.ConfVO> getDefaultConfMap() {
        Set<Configuration.ConfVO> reqSet = new HashSet<Configuration.ConfVO>();
        reqSet.add(new Configuration.ConfVO("Request Duration", Call.CallMarshallerUtil.CALL_DURATION, (long) (3 * 1000)));
        reqSet.add(new Configuration.ConfVO("Request Failure", Call.CallMarshallerUtil.IS_FAILED, (long) 0));
        reqSet.add(new Configuration.ConfVO("Connection Leak", Request.RequestMarshallerUtil.NO_OF_CONNECTIONS_UNRETURNED, (long) 0));
        reqSet.add(new Configuration.ConfVO("No. of Remote Calls", Request.RequestMarshallerUtil.NO_OF_REMOTE_CALLS, (long) 50));
        // (long) 200 * (1024 * 1024) widens 200 before multiplying, giving 209715200.
        reqSet.add(new Configuration.ConfVO("Memory Allocated", Request.RequestMarshallerUtil.MEMORY_ALLOCATED, (long) 200 * (1024 * 1024)));
        reqSet.add(new Configuration.ConfVO("Bytes In", Request.RequestMarshallerUtil.BYTES_IN, (long) (20L * 1024 * 1024)));
        reqSet.add(new Configuration.ConfVO("Bytes Out", Request.RequestMarshallerUtil.BYTES_OUT, (long) (20L * 1024 * 1024)));
        return reqSet;
    }

    /**
     * Handles the root's child elements in document order, skipping text, comments and unknown
     * tags. The ignore map is built across several children and handed to Configuration only once
     * at the end.
     */
    void visitElement_Instrumentation(Element element) throws Exception {
        NodeList nodes = element.getChildNodes();
        // Shared by http-ignore-failures and http-https-failure-ignore-list children; whatever it
        // holds after the loop becomes the HTTP ignore configuration.
        Map<Integer, ArrayList<String>> responseCodeVsIndex = new HashMap<Integer, ArrayList<String>>();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element)node;
                    if (nodeElement.getTagName().equals("Monitoring-Server")) {
                        visitElement_server(nodeElement);
                    } else if (nodeElement.getTagName().equals("Request")) {
                        // Each Request element gets its own array, indexed by call type through
                        // getIndexInCallThresholdsArray, so slots from one request type never leak
                        // into another.
                        CallThresholds[] callThresholdsArray = new CallThresholds[ObjectMapper.getTotalNoCallTypes()];
                        Request.requestType requestTypeEnum = visitElement_request(nodeElement, callThresholdsArray);
                        visitElement_RequestChildrenNodes(nodeElement, requestTypeEnum, callThresholdsArray);
                    } else if (nodeElement.getTagName().equals("Constants")) {
                        visitElement_constants(nodeElement);
                    } else if (nodeElement.getTagName().equals("http-ignore-failures")) {
                        visitElement_httpFailures(nodeElement, responseCodeVsIndex);
                    } else if (nodeElement.getTagName().equals("http-https-failure-ignore-list")) {
                        // Replaces the map, so entries collected from earlier http-ignore-failures
                        // elements, or from an earlier list of this kind, are dropped; only what
                        // comes after the last such list survives.
                        responseCodeVsIndex = new HashMap<Integer, ArrayList<String>>();
                        visitElement_httpFailureIgnoreList(nodeElement, responseCodeVsIndex);
                    } else if (nodeElement.getTagName().equals("event-config")) {
                        visitElement_eventConfig(nodeElement);
                    }
                    break;
            }
        }
        // Called even when no failure elements appear, in which case the map passed is empty.
        Configuration.setHttpIgnoreConf(responseCodeVsIndex);
    }

    /**
     * Registers one event setting per event child element; validation failures throw a
     * RuntimeException that stops the whole walk.
     */
    private void visitElement_eventConfig(Element element) {
        NodeList nodes = element.getChildNodes();

        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element)node;
                    if (nodeElement.getTagName().equals("event")) {

                        // An empty or missing repeat-frequency becomes 5 * 60 * 1000 = 300000; a
                        // non-numeric value throws NumberFormatException.
                        Long repeatFreq = nodeElement.getAttribute("repeat-frequency").equals("") ? (long)5 * 60 * 1000 : Long.valueOf(nodeElement.getAttribute("repeat-frequency"));

                        String eventName = nodeElement.getAttribute("name").equals("") ? null : nodeElement.getAttribute("name");
                        // Values below 300000 are rejected, so the accepted floor equals the
                        // default; for example 120000 throws, naming the event.
                        if(repeatFreq < 5 * 60 * 1000) {
                            throw new RuntimeException("Min event repeat frequency:30000. Event Name wrongly configured is :" + eventName);
                        }
                        // Optional; when absent clearEvent is null and the floor check below is
                        // skipped. When present it must be at least 60 * 1000 = 60000.
                        Long clearEvent = nodeElement.getAttribute("clear-event-after-restart").equals("") ? null : Long.valueOf(nodeElement.getAttribute("clear-event-after-restart"));
                        if(clearEvent != null && clearEvent < 60 * 1000) {
                            throw new RuntimeException("Min event clear Time :6000. Event Name wrongly configured is :" + eventName);
                        }
                        // A missing attribute yields an empty string from getAttribute, and
                        // Boolean.valueOf reads that, or any text other than true in any case, as
                        // false.
                        Boolean clearEventOnRestart = nodeElement.getAttribute("clear-event-on-restart") == null ? false : Boolean.valueOf(nodeElement.getAttribute("clear-event-on-restart"));


                        Configuration.addEventConfig(eventName,clearEvent,repeatFreq,clearEventOnRestart);

                    }
                    break;
            }
        }
    }

    void visitElement_server(Element element) throws Exception {
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("ip")) {
                attr.getValue();
            }
            if (attr.getName().equals("port")) {
                attr.getValue();
            }
        }
    }
    /**
     * Reads one http-ignore-failures element: its url children form one list shared by every
     * response code the element names. A code may appear only once across all such elements that
     * write to the same map.
     */
    void visitElement_httpFailures(Element element, Map<Integer, ArrayList<String>> responseCodeVsIndex) throws Exception {

        element.getAttributes();
        ArrayList<String> urls = new ArrayList<String>();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element)node;
                    if(nodeElement.getTagName().equals("url")) {
                        urls.add(nodeElement.getTextContent());
                    }
                    break;
            }
        }
        // An empty attribute means unset; the range applies only when both ends are given, and an
        // inverted range such as from 504 to 502 adds nothing.
        Integer codeFrom = element.getAttribute("response_code_from").equals("") ? null : Integer.valueOf(element.getAttribute("response_code_from"));
        Integer codeTo = element.getAttribute("response_code_to").equals("") ? null : Integer.valueOf(element.getAttribute("response_code_to"));
        String respCodes = element.getAttribute("response_codes").equals("") ? null : element.getAttribute("response_codes");
        // With no url children the stored value is null rather than an empty list.
        urls = urls.size() == 0 ? null : urls;
        if(respCodes != null) {
            // Split on commas only, with no trimming, so 404, 500 with a space fails in
            // Integer.valueOf with NumberFormatException.
            String ar[] = respCodes.split(",");
            for(int i=0;i<ar.length;i++) {
                Integer respCode = Integer.valueOf(ar[i]);
                // A code repeated in the list, in the range or across elements throws; for example
                // response_codes 500 with a range from 499 to 501 fails at 500.
                if (responseCodeVsIndex.containsKey(respCode)) {
                    throw new Exception("HTTP ignore failures configured more than once for response code:" + respCode);
                }
                responseCodeVsIndex.put(respCode, urls);
            }

        }

        // For response_codes 404 and a range 502 to 504, keys 404, 502, 503 and 504 all map to the
        // same urls object.
        if(codeFrom != null && codeTo != null) {
            for(int respCode = codeFrom;respCode <= codeTo;respCode++) {
                if (responseCodeVsIndex.containsKey(respCode)) {
                    throw new Exception("HTTP ignore failures configured more than once for response code:" + respCode);
                }
                responseCodeVsIndex.put(respCode, urls);
            }
        }
    }
    /**
     * Reads ignore children, each naming codes by list and/or range plus one url or domain. Unlike
     * visitElement_httpFailures, repeats are merged by addToArrayList instead of rejected.
     */
    void visitElement_httpFailureIgnoreList(Element element, Map<Integer, ArrayList<String>> responseCodeVsIndex) throws Exception {

        element.getAttributes();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    Element nodeElement = (Element) node;
                    if (nodeElement.getTagName().equals("ignore")) {
                        Integer codeFrom = nodeElement.getAttribute("response-code-from").equals("") ? null : Integer.valueOf(nodeElement.getAttribute("response-code-from"));
                        Integer codeTo = nodeElement.getAttribute("response-code-to").equals("") ? null : Integer.valueOf(nodeElement.getAttribute("response-code-to"));
                        String respCodes = nodeElement.getAttribute("response-codes").equals("") ? null : nodeElement.getAttribute("response-codes");
                        String url = nodeElement.getAttribute("url").equals("") ? null : nodeElement.getAttribute("url");
                        // domain is used only when url is empty or missing; if both are absent url
                        // stays null, which addToArrayList stores as a null entry for the code.
                        url = url == null && !nodeElement.getAttribute("domain").equals("") ? nodeElement.getAttribute("domain") : url;
                        if (respCodes != null) {
                            String ar[] = respCodes.split(",");
                            // Same comma split without trimming as in visitElement_httpFailures,
                            // so spaces around codes cause NumberFormatException.
                            for (int responseCodeIndex = 0; responseCodeIndex < ar.length; responseCodeIndex++) {
                                Integer respCode = Integer.valueOf(ar[responseCodeIndex]);
                                addToArrayList(responseCodeVsIndex, respCode, url);
                            }
                        }

                        if (codeFrom != null && codeTo != null) {
                            // Applied only when both ends are present; from 500 to 503 adds the
                            // url to 500, 501, 502 and 503.
                            for (int respCode = codeFrom; respCode <= codeTo; respCode++) {
                                addToArrayList(responseCodeVsIndex, respCode, url);
                            }
                        }
                    }

                    break;
            }
        }

    }

    /**
     * Merges one url into the list kept for a code. A null url stores null for the code, replacing
     * any list, and once a code holds null every later url for it is ignored.
     */
    private void addToArrayList(Map<Integer, ArrayList<String>> responseCodeVsIndex, Integer respCode, String url) {
        // For example, 404 with url a, then 404 with no url, then 404 with url b leaves 404 mapped
        // to null.
        if (url == null) {
            responseCodeVsIndex.put(respCode, null);
            return;
        }
        // containsKey is needed to tell a stored null from an absent key, since get returns null
        // for both.
        if (responseCodeVsIndex.containsKey(respCode) && responseCodeVsIndex.get(respCode) == null) {
            return;
        }
        // Absent code: a new list is created and stored before the add, so the first url for a
        // code is kept too.
        ArrayList<String> urlList = responseCodeVsIndex.get(respCode);
        if (urlList== null) {
            urlList = new ArrayList<String>();
            responseCodeVsIndex.put(respCode, urlList);
        }
        urlList.add(url);
    }

    /**
     * Reads a Request element's attributes in the order the NamedNodeMap gives them. Two results
     * come out: a ConfVO set stored under the type's ordinal, and a CallThresholds placed in this
     * element's own call conf slot. It returns the enum for the type attribute.
     */
    Request.requestType visitElement_request(Element element, CallThresholds[] callThresholdsArray) throws Exception {
        // Stays 10 when the element has no type attribute.
        int request_Type = 10;
        Set<Configuration.ConfVO> reqSet = new HashSet<Configuration.ConfVO>();
        CallConf callConf = ObjectMapper.getCallConfByXmlTag(element.getTagName());
        // Thresholds fill positions in attribute order, so more threshold attributes than the call
        // conf has parameters would run past the array and throw ArrayIndexOutOfBoundsException;
        // unfilled positions stay null.
        Threshold[] thresholds = new Threshold[callConf.getNoOfParams()];
        int totalThresholdsGenerated = 0;
        Request.requestType requestTypeEnum = null;
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            if (attr.getName().equals("type")) {
                String type = attr.getValue();
                request_Type = getRequestType(type);
                // getRequestType returned the ordinal, so indexing values() with it yields the
                // same constant that valueOf matched.
                requestTypeEnum = Request.requestType.values()[request_Type];
            }
            else if (attr.getName().equals("duration")) {
                long duration = new Long(attr.getValue()).longValue();
                reqSet.add(new Configuration.ConfVO("Request Duration", Call.CallMarshallerUtil.CALL_DURATION, duration));
                // getThreshold looks the parameter up by the attribute name, so duration must be a
                // parameter of this call conf or the walk stops.
                thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
            }
            else if (attr.getName().equals("has-error")) {
                //if error 0r 1
                new Long(attr.getValue()).intValue();
                thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
            }
            else if (attr.getName().equals("no-of-remote-calls")) {
                int noOfRemoteCalls = new Long(attr.getValue()).intValue();
                reqSet.add(new Configuration.ConfVO("No. of Remote Calls", Request.RequestMarshallerUtil.NO_OF_REMOTE_CALLS, new Long(noOfRemoteCalls)));
                thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
            }
            else if (attr.getName().equals("memory-allocated")) {
                Long memoryAllocated = new Long(attr.getValue());
                Long minVal = 20L;
                // Values below 20 are raised to 20 for the ConfVO only; the threshold below is
                // built from the raw attribute text.
                memoryAllocated = memoryAllocated < minVal ? minVal : memoryAllocated;
                // Multiplied by 1024 * 1024, so 50 becomes 52428800 and anything under 20 becomes
                // 20971520.
                reqSet.add(new Configuration.ConfVO("Memory Allocated", Request.RequestMarshallerUtil.MEMORY_ALLOCATED, memoryAllocated * (1024 * 1024)));
                thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
            }
            else if (attr.getName().equals("bytes-in")) {
                Long bytesIn = new Long(attr.getValue());
                // bytes-in of 5 becomes 5242880 in the ConfVO, while the threshold keeps 5.
                reqSet.add(new Configuration.ConfVO("Bytes In", Request.RequestMarshallerUtil.BYTES_IN, bytesIn*(1024*1024)));
                thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
            }
            else if (attr.getName().equals("bytes-out")) {
                Long bytesOut = new Long(attr.getValue());
                reqSet.add(new Configuration.ConfVO("Bytes Out", Request.RequestMarshallerUtil.BYTES_OUT, bytesOut*(1024*1024)));
                thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
            }
            else if (attr.getName().equals("instrument-needed")) {
                // Only the text true, in any case, enables it; stored as 1, otherwise 0. It sets a
                // global constant and adds no threshold.
                int instrumentEnabled = Boolean.valueOf(attr.getValue()) ? 1 : 0;
                Configuration.addInConstantsMap(Configuration.Constants.INSTRUMENT_FOR_SCHEDULES, instrumentEnabled);
            }
        }
        // Failure and connection leak entries are always added with zero, whatever attributes are
        // present.
        reqSet.add(new Configuration.ConfVO("Request Failure", Call.CallMarshallerUtil.IS_FAILED, (long) 0));
        reqSet.add(new Configuration.ConfVO("Connection Leak", Request.RequestMarshallerUtil.NO_OF_CONNECTIONS_UNRETURNED, (long) 0));
        // Keyed by ordinal, which is what addConfForMissingReqTypes checks to decide whether
        // defaults are needed.
        Configuration.addInConfigurationMap(request_Type, reqSet);

        CallThresholds requestThresholds = new CallThresholds(callConf,thresholds);
        // Must happen before the child pass, which fills the other slots of the same array and
        // then registers it.
        callThresholdsArray[callConf.getIndexInCallThresholdsArray()] = requestThresholds;
        return requestTypeEnum;
    }

    /**
     * Turns one attribute into a threshold for the given call conf; the attribute name must match
     * a parameter name of that conf, or an IllegalArgumentException naming both is thrown.
     */
    private Threshold getThreshold(CallConf callConf, Attr attr) throws Exception {
        String paramName = attr.getName();
        ParamConf paramConf = callConf.getParamConf(paramName);
        if(paramConf == null) {
            throw new IllegalArgumentException("Illegal Parameter Configured: " + paramName + " for callType: " + callConf.getDisplayName());
        }
        // Whole-number text only; values such as 2.5 or an empty string throw
        // NumberFormatException.
        long threshold = Long.parseLong(attr.getValue());
        return new Threshold(threshold,paramConf);
    }

    /**
     * Fills the remaining slots of the array from child elements, then registers it for the
     * request type. Registration comes last so the stored array already holds every parsed slot.
     */
    private void visitElement_RequestChildrenNodes(Element element, Request.requestType requestTypeEnum, CallThresholds[] callThresholdsArray) throws Exception {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            visitElement_RequestChildNode(node,callThresholdsArray);
        }
        setParsedThresholdByRequestType(requestTypeEnum,callThresholdsArray);
    }

    /**
     * Only element children are handled; whitespace text and comments between them fall through
     * the switch and are ignored.
     */
    private void visitElement_RequestChildNode(Node node,CallThresholds[] callThresholdsArray) throws Exception {

        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                Element nodeElement = (Element) node;
                visitElement_CallType(nodeElement,callThresholdsArray);
                break;
        }
    }

    /**
     * Treats the child's tag as a call type and every one of its attributes as a threshold for
     * that type. A second child with the same tag overwrites the earlier slot.
     */
    private void visitElement_CallType(Element element, CallThresholds[] callThresholdsArray) throws Exception {
        CallConf callConf = ObjectMapper.getCallConfByXmlTag(element.getTagName());
        if(callConf == null) {
            throw new IllegalArgumentException("Illegal callType Configured: " + element.getTagName());
        }
        int idxInCallThresArray = callConf.getIndexInCallThresholdsArray();
        Threshold[] thresholds = new Threshold[callConf.getNoOfParams()];
        int totalThresholdsGenerated = 0;
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            // No attribute is skipped, so any attribute that is not a parameter of this call type
            // stops the walk through getThreshold.
            thresholds[totalThresholdsGenerated++] = getThreshold(callConf,attr);
        }
        callThresholdsArray[idxInCallThresArray] = new CallThresholds(callConf,thresholds);
    }


    /**
     * Writes to a static map shared with Configuration; a second Request element of the same type
     * replaces the array stored by the first.
     */
    private static void setParsedThresholdByRequestType(Request.requestType request, CallThresholds[]
        callThresholdsArray) throws Exception {
        Configuration.requestTypeVsCallThresholds.put(request,callThresholdsArray);
    }

    /**
     * Matches the enum constant name exactly, case included; an unknown name, or anything else
     * valueOf throws, becomes an IllegalArgumentException with a generic message and no cause.
     */
    private int getRequestType(String requestTypeName) {
        try {
            return Request.requestType.valueOf(requestTypeName).ordinal();
        }
        catch(Exception e) {
            throw new IllegalArgumentException("Illegal Request Type Configured");
        }

    }

    /**
     * Checks every attribute of a Constants element against each known name and stores the parsed
     * value under the matching key. Unknown attributes are ignored, and a later Constants element
     * overwrites keys set by an earlier one.
     */
    void visitElement_constants(Element element) throws Exception{
        NamedNodeMap attrs = element.getAttributes();

        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);

            if(attr.getName().equals("trace_length")) {
                // Parsed as a long and then narrowed, so values beyond the int range wrap;
                // 3000000000 becomes -1294967296.
                int length = new Long(attr.getValue()).intValue();
                // Values of 10 or less are replaced by 20, so 8 is stored as 20 while 15 stays 15.
                length = length > 10 ? length : 20;
                Configuration.addInConstantsMap(Configuration.Constants.TRACE_LENGTH,new Integer(length));
            }
            if(attr.getName().equals("no_of_rows_iterated")) {
                int length = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.NO_OF_ROWS_ITERATED,new Integer(length));
            }
            if(attr.getName().equals("sql_call_duration")) {
                int duration = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.SQL_CALL_DURATION, new Integer(duration));
            }
            if(attr.getName().equals("call_duration")) {
                int duration = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.CALL_DURATION, new Integer(duration));
            }
            if (attr.getName().equals("max_metric_data_size")) {
                int size = new Long(attr.getValue()).intValue();
                // Exactly 100000 is accepted; 100001 throws and ends the walk.
                if (size > 100000) {
                    throw new Exception("max-metric-data-size should be less than 100000");
                }

                Configuration.addInConstantsMap(Configuration.Constants.MAX_METRIC_DATA_SIZE,new Integer(size));
            }
            
            if(attr.getName().equals("has_http")) {
                int length = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.HAS_HTTP,new Integer(length));
            }
            
            if(attr.getName().equals("connection_call_duration")) {
                int duration = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.CONNECTION_CALL_DURATION,new Integer(duration));
            }
            
            
            if(attr.getName().equals("metric_queue_size")) {
                int queueSize = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.QUEUE_SIZE,new Integer(queueSize));
            }

            if(attr.getName().equals("metric_data_size")) {
                int queueSize = new Long(attr.getValue()).intValue();
                // Boolean.getBoolean reads a JVM system property, so setting it to true lets
                // values above 40000 through; otherwise 40001 throws.
                if(queueSize > 40000 && !Boolean.getBoolean("com.zoho.instrument.disableMaxPayloadCheck")) {
                    throw new Exception("metric data size should be less than 40000");
                }
                Configuration.addInConstantsMap(Configuration.Constants.METRIC_DATA_SIZE,new Integer(queueSize));
            }
            if(attr.getName().equals("metric_grouper_size")) {
                int queueSize = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.METRIC_GROUP_SIZE,new Integer(queueSize));
            }
            if(attr.getName().equals("cpu-hogging-threshold-web")) {
                int value = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_WEB,new Integer(value));
            }
            if(attr.getName().equals("cpu-hogging-threshold-schedule")) {
                int value = new Long(attr.getValue()).intValue();
                Configuration.addInConstantsMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_SCHEDULES,new Integer(value));
            }
            if(attr.getName().equals("cpu-hogging-percentage-web")) {
                // new Integer parses the text directly, so values outside the int range throw
                // NumberFormatException instead of wrapping as the Long-based branches do.
                Configuration.addInConstantsMap(Configuration.Constants.CPU_HOGGING_PERCENTAGE_FOR_WEB,new Integer(attr.getValue()));
            }
            if(attr.getName().equals("cpu-hogging-percentage-schedule")) {
                Configuration.addInConstantsMap(Configuration.Constants.CPU_HOGGING_THRESHOLD_SCHEDULES,new Integer(attr.getValue()));
            }
            if(attr.getName().equals("inner-array-size")) {
                Configuration.addInConstantsMap(Configuration.Constants.INNER_ARRAY_SIZE, new Integer(attr.getValue()));
            }
            if(attr.getName().equals("outer-array-size")) {
                Configuration.addInConstantsMap(Configuration.Constants.OUTER_ARRAY_SIZE, new Integer(attr.getValue()));
            }
            if(attr.getName().equals("max-params-per-packet")) {
                Configuration.addInConstantsMap(Configuration.Constants.MAX_PARAMS_PER_PACKET, new Integer(attr.getValue()));
            }
            if(attr.getName().equals("io-data-interval")) {
                Configuration.addInConstantsMap(Configuration.Constants.IO_DATA_INTERVAL, new Integer(attr.getValue()));
            }
            if(attr.getName().equals("stream-query-tcp")) {
                // true in any case gives 1 and anything else gives 0.
                int streamQuery = Boolean.valueOf(attr.getValue()) ? 1 : 0;
                Configuration.addInConstantsMap(Configuration.Constants.STREAM_QUERY, streamQuery);
            }
            if(attr.getName().equals("disable-gclistener")) {
                int disableGCListener = Boolean.valueOf(attr.getValue()) ? 1 : 0;
                Configuration.addInConstantsMap(Configuration.Constants.DISABLE_GCLISTENER, disableGCListener);
            }
            if(attr.getName().equals("gc-duration-threshold")) {
                Integer gcDurationThreshold = Integer.valueOf(attr.getValue());
                Configuration.addInConstantsMap(Configuration.Constants.GC_DURATION_THRESHOLD, gcDurationThreshold);
            }
            if(attr.getName().equals("mem-pool-free-percentage-threshold")) {
                Integer memPoolUsageThres = Integer.valueOf(attr.getValue());
                Configuration.addInConstantsMap(Configuration.Constants.MEM_POOL_FREE_PERCENTAGE_THRESHOLD, memPoolUsageThres);
            }
            if(attr.getName().equals("young-to-old-promotion-percentage")) {
                Integer promotionPercentage = Integer.valueOf(attr.getValue());
                Configuration.addInConstantsMap(Configuration.Constants.YOUNG_TO_OLD_PERCENTAGE, promotionPercentage);
            }
            if(attr.getName().equals("enable-mem-map")) {
                // Unlike the 0 or 1 flags above, these three store -1 when the text is not true.
                int enable = Boolean.valueOf(attr.getValue()) ? 1 : -1;
                Configuration.addInConstantsMap(Configuration.Constants.ENABLE_MEM_MAP, enable);
            }
            if(attr.getName().equals("enable-histogram")) {
                int enable = Boolean.valueOf(attr.getValue()) ? 1 : -1;
                Configuration.addInConstantsMap(Configuration.Constants.ENABLE_HISTOGRAM, enable);
            }
            if(attr.getName().equals("enable-devdiff")) {
                int enable = Boolean.valueOf(attr.getValue()) ? 1 : -1;
                Configuration.addInConstantsMap(Configuration.Constants.ENABLE_DEV_DIFF, enable);
            }
            if(attr.getName().equals("tomcat-metric-poll-interval")) {
                Configuration.addInConstantsMap(Configuration.Constants.TOMCAT_METRIC_POLL_INTERVAL, new Integer(attr.getValue()));
            }
            if(attr.getName().equals("tomcat-threads-exhausted-threshold")) {
                int percent = new Integer(attr.getValue());
                Configuration.addInConstantsMap(Configuration.Constants.TOMCAT_THREADS_USED_THRES, percent);

            }
            // Values below 5 * 1000 * 60 = 300000 are raised to it, so 60000 is stored as 300000.
            if(attr.getName().equals("hanged-threads-threshold")) {
                int duration = Integer.valueOf(attr.getValue());
                // minimum threshold is 5 minutes
                if( duration < (5 * 1000 * 60)) {
                    duration = (5 * 1000 * 60);
                }
                Configuration.addInConstantsMap(Configuration.Constants.HANGED_THREAD_THRESHOLD, duration);

            }
        }
        
    }
    
}
