/*
 * Loads a YAML file once, lazily, into two shared static maps. For each service module, the first
 * map holds a template of entities with feed-forward and feedback action ids and optional
 * sub-resources. The second holds the list of actions whose ids appear in that module's template.
 * getIntelligenceScoreFromARM fetches per-action scores for a user with a signed GET, turns them
 * into one score per entity by weighing feed-forward against feedback sums, and normalizes those
 * scores across sibling entities and sub-resources. It then sorts entities by descending score and
 * stores the result on the sign-in params. handleAnnIntelligenceARMRequest can also send a POST
 * with a dataset window, or queue that POST as a user task. Both maps are built only by the
 * synchronized init, and only while both are still null.
 */
package com.zoho.accounts.internal.announcement;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.Service;
import com.adventnet.iam.User;
import com.adventnet.iam.internal.Util;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.Main;
import com.zoho.accounts.AccountsConfiguration;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue;
import com.zoho.accounts.internal.queue.UserTaskExecutionQueue.UserTask;
import com.zoho.accounts.internal.signin.SignInParams;
import com.zoho.accounts.internal.util.AccountsInternalConst.APIInvokerType;
import com.zoho.accounts.internal.util.AccountsInternalConst.APIServiceModuleType;
import com.zoho.accounts.internal.util.CSUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;
import org.yaml.snakeyaml.Yaml;

/**
 * <P>
 * Loads the app intelligence mapping (entities with their feed forward and feedback action ids) from the
 * configuration file and turns the action scores returned by ARM into normalized scores per entity.
 *</P>
 */
public class EntityIntelligence
{
    private static final Logger LOGGER = Logger.getLogger(EntityIntelligence.class.getName());
    
    //List should maintain insertion order
    private static Map<APIServiceModuleType, List<EntityAction>> intelligenceEntityMap = null;
    /**
     * Per module, maps each entity identifier to its mapping; null until init builds it, and read
     * by getIntelligenceScoreFromARM through getAppIntelligenceTemplateMap.
     */
    private static Map<APIServiceModuleType, Map<String, IntelligenceMapping>> appIntelligenceTemplateMap = null;
    
    /**
     * Names the top-level keys of the YAML file; the order field decides processing order, and
     * INTELLIGENCE_MAPPING must run first because ENTITY_ACTION filters actions by the ids it
     * collects.
     */
    public static enum IntelligenceData
    {
        INTELLIGENCE_MAPPING(1),
        ENTITY_ACTION(2);
        int order;
        private IntelligenceData(int order)
        {
            this.order = order;
        }
        public static List<IntelligenceData> getValueInOrder()
        {
            // values() returns a new array on each call, so sorting the fixed-size list backed by
            // it touches no shared state; ascending order gives INTELLIGENCE_MAPPING (1) then
            // ENTITY_ACTION (2).
            List<IntelligenceData> list =Arrays.asList(IntelligenceData.values());
            Collections.sort(list, (o1, o2) ->  o1.order - o2.order);
            return list;
        }
    }
    
    /**
     * One entity or sub-resource with the action ids that count for it (feedforward) and against
     * it (feedback); init builds sub-resources with a null subResource, so nesting is one level
     * deep.
     */
    public static class IntelligenceMapping
    {
        private String identifier;
        private List<Integer> feedforward;
        private List<Integer> feedback;
        private List<IntelligenceMapping> subResource;
        
        public IntelligenceMapping(String identifier, List<Integer> feedforward, List<Integer> feedback, List<IntelligenceMapping> subResource)
        {
            this.identifier = identifier;
            this.feedforward = feedforward;
            this.feedback = feedback;
            this.subResource = subResource;
        }
        
        public String getIdentifierName()
        {
            return identifier;
        }
        public void setIdentifierName(String identifier)
        {
            this.identifier = identifier;
        }
        public List<Integer> getFeedforward()
        {
            return feedforward;
        }
        public void setFeedforward(List<Integer> feedforward)
        {
            this.feedforward = feedforward;
        }
        public List<Integer> getFeedback()
        {
            return feedback;
        }
        public void setFeedback(List<Integer> feedback)
        {
            this.feedback = feedback;
        }
        public List<IntelligenceMapping> getSubResource()
        {
            return subResource;
        }
        public void setSubResource(List<IntelligenceMapping> subResource)
        {
            this.subResource = subResource;
        }
    }
    
    /**
     * One ENTITY_ACTION entry kept for a module because its action id appears in that module's
     * template; init lowercases the feature key values.
     */
    public static class EntityAction 
    {
        private int actionId;
        private String actionName;
        private Map<String, String> featureKeys;
        
        public EntityAction(int actionId, String actionName, Map<String, String> featureKeys)
        {
            this.actionId = actionId;
            this.actionName = actionName;
            this.featureKeys = featureKeys;
        }
        
        public int getActionId()
        {
            return actionId;
        }
        
        public void setActionId(int actionId)
        {
            this.actionId = actionId;
        }
        
        public String getActionName()
        {
            return actionName;
        }
        
        public void setActionName(String actionName)
        {
            this.actionName = actionName;
        }
        
        public Map<String, String> getFeatureKeys()
        {
            return featureKeys;
        }
        
        public void setFeatureKeys(Map<String, String> featureKeys)
        {
            this.featureKeys = featureKeys;
        }
    }
    
    /**
     * Holds an entity's raw score before it is divided by the sum over its siblings, plus raw
     * sub-resource scores in insertion order.
     */
    public static class EntityScore
    {
        String identifier;
        double rawScore;
        Map<String, Double> rawSubScores = new LinkedHashMap<>();
        
        public String getIdentifier()
        {
            return identifier;
        }
        public void setIdentifier(String identifier)
        {
            this.identifier = identifier;
        }
        public double getRawScore()
        {
            return rawScore;
        }
        public void setRawScore(double rawScore)
        {
            this.rawScore = rawScore;
        }
        public Map<String, Double> getRawSubScores()
        {
            return rawSubScores;
        }
        public void setRawSubScores(Map<String, Double> rawSubScores)
        {
            this.rawSubScores = rawSubScores;
        }
        /**
         * If the map was set to null it is replaced by a HashMap, which does not keep insertion
         * order, so later sub-scores come out in hash order.
         */
        public void putRawSubScores(String key, double value)
        {
            if(getRawSubScores() == null)
            {
                rawSubScores = new HashMap<>();
            }
            rawSubScores.put(key, value);
        }
    }
    
    /**
     * Reads a typed configuration flag that defaults to false; both public ARM methods do nothing
     * while it is false.
     */
    public static boolean isEnabled()
    {
        return (boolean) AccountsConfiguration.getConfigurationTyped("enable.announcement.intelligence", false);
    }
    
    /**
     * Callers test the maps without the lock, so this method checks again under the class lock,
     * and two threads cannot both load the file.
     */
    private static synchronized void init()
    {
        if(intelligenceEntityMap == null && appIntelligenceTemplateMap == null)
        {
            String ymlFilePath = Main.getConfPath() + "/Accounts/app_intelligence.yml";
            
            LOGGER.info("@@@@@@ Gonna initialize intelligence data file @@@@@@");
            try (FileInputStream fis = new FileInputStream(ymlFilePath))
            {
                // Both maps exist from this point on, so the null guard above stays false even if
                // a later step throws; lookups then see whatever was filled before the failure. If
                // opening the file fails, both maps remain null and the next call retries.
                intelligenceEntityMap = new LinkedHashMap<>();
                appIntelligenceTemplateMap = new ConcurrentHashMap<>();
                Yaml yaml = new Yaml();
                Map<String, Object> rawData = (Map<String, Object>) yaml.load(fis);
                
                // Module name to every action id used by its entities and sub-resources; filled
                // while INTELLIGENCE_MAPPING is processed and read when ENTITY_ACTION is
                // processed.
                Map<String, Set<Integer>> moduleActionIdFilter = new HashMap<String, Set<Integer>>();
                
                for(IntelligenceData intelligenceData :IntelligenceData.getValueInOrder())
                {
                    switch (intelligenceData)
                    {
                        case INTELLIGENCE_MAPPING:
                        {
                            // Expected shape: module name mapped to a list of entity maps, each
                            // with identifier, feed_forward, feedback and an optional sub_resource
                            // list.
                            Map<String, List<Map<String, Object>>> referenceMap = (Map<String, List<Map<String, Object>>>) rawData.get(intelligenceData.name());
                            
                            for(Entry<String, List<Map<String, Object>>> referenceEntry : referenceMap.entrySet())
                            {
                                Set<Integer> uniqueActionId = new HashSet<Integer>();
                                Map<String, IntelligenceMapping> moduleRefenceMap = new ConcurrentHashMap<String, IntelligenceMapping>();
                                
                                for(Map<String, Object> data : referenceEntry.getValue())
                                {
                                    String entityIdentifier = (String) data.get("identifier");
                                    List<Integer> feedForward = (List<Integer>) data.get("feed_forward");
                                    List<Integer> feedback = (List<Integer>) data.get("feedback");
                                    // Both feed_forward and feedback must be present; a missing
                                    // list makes addAll throw, which ends the whole load in the
                                    // catch below.
                                    uniqueActionId.addAll(feedForward);
                                    uniqueActionId.addAll(feedback);
                                    List<IntelligenceMapping> subResource = null;
                                    
                                    // Sub-resources are named by resource_name rather than
                                    // identifier, and their action ids join the same module-wide
                                    // id set.
                                    if(data.containsKey("sub_resource"))
                                    {
                                        List<Map<String, Object>> subResourceList = (List<Map<String, Object>>) data.get("sub_resource");
                                        subResource = new ArrayList<>();
                                        for(Map<String, Object> resource : subResourceList)
                                        {
                                            String resourceName = (String) resource.get("resource_name");
                                            List<Integer> subResourceFeedForward = (List<Integer>) resource.get("feed_forward");
                                            List<Integer> subResourceFeedback = (List<Integer>) resource.get("feedback");
                                            uniqueActionId.addAll(subResourceFeedForward);
                                            uniqueActionId.addAll(subResourceFeedback);
                                            subResource.add(new IntelligenceMapping(resourceName, subResourceFeedForward, subResourceFeedback, null));
                                        }
                                    }
                                    // A repeated identifier in one module overwrites the earlier
                                    // mapping, but the earlier ids stay in uniqueActionId; a
                                    // missing identifier throws, because ConcurrentHashMap rejects
                                    // null keys.
                                    moduleRefenceMap.put(entityIdentifier, new IntelligenceMapping(entityIdentifier, feedForward, feedback, subResource));
                                }
                                APIServiceModuleType serviceModuleType = APIServiceModuleType.getServiceModuleTypeByName(referenceEntry.getKey());
                                appIntelligenceTemplateMap.put(serviceModuleType, moduleRefenceMap);
                                moduleActionIdFilter.put(referenceEntry.getKey(), uniqueActionId);
                            }
                            break;
                        }

                        case ENTITY_ACTION:
                        {
                            // Expected shape: one flat list of action maps with action_id,
                            // action_name and feature_keys, shared by all modules.
                            List<Map<String, Object>> dataList = (List<Map<String, Object>>) rawData.get(intelligenceData.name());
                            
                            // Every module type gets a list, possibly empty, so getEntityList has
                            // an entry for each enum value once loading succeeds.
                            for(APIServiceModuleType moduleType : APIServiceModuleType.values())
                            {
                                List<EntityAction> intelligenceEntityList = new LinkedList<>();
                                
                                for(Map<String, Object> data : dataList)
                                {
                                    int actionId = (int) data.get("action_id");
                                    
                                    // Every APIServiceModuleType name must be a key under
                                    // INTELLIGENCE_MAPPING; otherwise get returns null here and
                                    // the load ends in the catch. The YAML integer is unboxed, so
                                    // a missing action_id also throws.
                                    if(moduleActionIdFilter.get(moduleType.getName()).contains(actionId))
                                    {
                                        String actionName = (String) data.get("action_name");
                                        Map<String, String> featureKeys = (Map<String, String>) data.get("feature_keys");
                                        // The same feature_keys map object is reused for every
                                        // module that keeps this action, so it is lowercased again
                                        // on each pass; lowercasing twice gives the same result,
                                        // and null values are kept. A missing feature_keys makes
                                        // this throw.
                                        featureKeys.replaceAll((key, value) -> value == null ? null : value.toLowerCase());
                                        intelligenceEntityList.add(new EntityAction(actionId, actionName, featureKeys));
                                    }
                                }
                                // LinkedList keeps the ENTITY_ACTION file order for each module.
                                intelligenceEntityMap.put(moduleType, intelligenceEntityList);
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Failures are only logged; whatever the maps hold at this point is what later
                // callers get.
                LOGGER.log(Level.SEVERE, "Exception while initializing intelligence data file", ex);
            }
        }
    }
    
    /**
     * Returns the shared map itself, not a copy, so callers see and can change the loaded data.
     */
    public static Map<APIServiceModuleType, List<EntityAction>> getEntityList()
    {
        if(intelligenceEntityMap == null)
        {
            init();
        }
        return intelligenceEntityMap;
    }
    
    /**
     * Returns null for a module with no template; if the file could not be opened, the map is
     * still null after init and the get throws, which the caller's catch handles.
     */
    private static Map<String, IntelligenceMapping> getAppIntelligenceTemplateMap(APIServiceModuleType apiServiceModuleType)
    {
        if(appIntelligenceTemplateMap == null)
        {
            init();
        }
        return appIntelligenceTemplateMap.get(apiServiceModuleType);
    }
    
    /**
     * Returns entity scores in descending order, or null when the flag is off, when the response
     * lacks this module, or when any step throws. While enabled, it also stores the result on
     * params, or an empty JSONObject when nothing was processed, unless an exception occurs first.
     */
    public static Map<String, JSONObject> getIntelligenceScoreFromARM(User user, SignInParams params, APIServiceModuleType serviceModuleType)
    {
        Map<String, JSONObject> processedData = null;

        try
        {
            if(isEnabled())
            {
                // Goes through the GET branch of handleAnnIntelligenceARMRequest, which signs the
                // call and passes zuid and type as query parameters.
                JSONObject armResponse = Util.convertToJson(handleAnnIntelligenceARMRequest(user, APIInvokerType.CURRENT_REQUEST_GET, serviceModuleType, null));

                // The assignment inside the condition replaces armResponse with its inner
                // "response" object, so the logging below prints that inner object. Expected
                // shape: {"response": {"<module name>": {"<action id>": score, ...}}}.
                if (armResponse != null && !armResponse.isEmpty() && armResponse.has("response") && (armResponse = armResponse.optJSONObject("response")) != null)
                {
                    // Action scores are turned into a plain map keyed by action id strings, which
                    // normalizeFinalWeight matches against the template ids.
                    JSONObject intelligenceData = armResponse.has(serviceModuleType.getName()) ? processModuleRFMScore(getAppIntelligenceTemplateMap(serviceModuleType), armResponse.optJSONObject(serviceModuleType.getName()).toMap()) : null;

                    if(intelligenceData != null)
                    {
                        List<String> sortedKeys = new ArrayList<>(intelligenceData.keySet());

                        // Sorts by descending score, treating a missing score as 0; for example
                        // scores a=0.5, b=-0.2, c=0.7 give the order c, a, b.
                        sortedKeys.sort((k1, k2) -> {
                            double s1 = intelligenceData.getJSONObject(k1).optDouble("score", 0d);
                            double s2 = intelligenceData.getJSONObject(k2).optDouble("score", 0d);
                            return Double.compare(s2, s1);
                        });

                        // LinkedHashMap keeps the sorted order in the map returned to the caller.
                        processedData = new LinkedHashMap<String, JSONObject>();

                        for (String key : sortedKeys)
                        {
                            processedData.put(key, intelligenceData.getJSONObject(key));
                        }
                    }
                }

                params.setIntelligenceData(serviceModuleType, processedData != null ? new JSONObject(processedData) : new JSONObject());

                // When this flag is on, the inner response, the processed result and the user's
                // zuid are logged together.
                boolean logIntelligenceGETApiResponse = (boolean)AccountsConfiguration.getConfigurationTyped("log.intelligence.response", false);

                if(logIntelligenceGETApiResponse)
                {
                    LOGGER.log(Level.INFO, String.format("@@@AI Response for type %s: GET API Response : %s and processed Response : %s, user : %s", serviceModuleType.getName(), armResponse, params.getIntelligenceData(serviceModuleType), user.getZuid()));
                }
            }
        }
        catch(Exception ex) 
        {
            // The user may be null here, so the message substitutes the text "null" for the zuid.
            LOGGER.log(Level.WARNING, String.format("@@@AI response validation failed in GET API REsponse for %s, user : %s", serviceModuleType, user != null ? user.getZuid() : "null"), ex);
        }
        return processedData;
    }
    
    private static int getConnectionTimeout()
    {
        return (int) AccountsConfiguration.getConfigurationTyped("api.call.connection.timeout", 3000);
    }
    
    /**
     * Returns the response body only for the two direct request types. PARALLEL_REQUEST_POST
     * returns null after queuing, and null is also returned when the flag is off, an argument
     * fails the checks, or the call throws.
     */
    public static String handleAnnIntelligenceARMRequest(User user, APIInvokerType invokerType, APIServiceModuleType serviceModuleType, String ipAddress)
    {
        String url = getRequestURL(serviceModuleType);
        
        if(isEnabled() && user != null && invokerType != null && IAMUtil.isValid(url) && serviceModuleType != null)
        {
            Map<String, String> headers = new HashMap<>();

            try
            {
                // A fresh system signature is put in the authorization header on each call.
                headers.put("ZS-SystemAuthorization", "SystemAuth " + SecurityUtil.sign());
                
                switch(invokerType)
                {
                    case CURRENT_REQUEST_GET:

                        // Builds a query such as zuid=<zuid>&type=<module name> and appends it
                        // after a "?".
                        StringJoiner params = new StringJoiner("&").add("zuid=" + user.getZuid()).add("type=" + serviceModuleType.getName());
                        StringBuilder getURL = new StringBuilder(url).append("?" + params);

                        return CSUtil.connectAndGet(getURL.toString(), getConnectionTimeout(), headers);
                        
                    case CURRENT_REQUEST_POST:

                        StringBuilder postURL = new StringBuilder(url).append("?zuid=").append(user.getZuid());
                        
                        // interval is the start of the dataset window, configured in days per module
                        postURL.append("&interval=").append(System.currentTimeMillis() - TimeUnit.DAYS.toMillis((int) AccountsConfiguration.getConfigurationTyped(serviceModuleType.getName() + ".dataset.interval", 90)));
                        
                        // The module name is sent as the type parameter, as in the GET branch.
                        postURL.append("&type=").append(serviceModuleType.getName());
                        
                        // Uses the given IP when it is valid, and otherwise the IP of the current
                        // servlet request; the POST has no body and declares a JSON content type.
                        return CSUtil.connectAndPost(postURL.toString(), getConnectionTimeout(), null, IAMUtil.isValid(ipAddress) ? ipAddress : IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()), headers, "application/json");

                    case PARALLEL_REQUEST_POST:

                        // The IP is read from the current request now and handed to the queued
                        // task along with CURRENT_REQUEST_POST; this call does not wait for the
                        // POST.
                        UserTaskExecutionQueue.enqueue(UserTask.POST_CALL_TO_SERVICE, user, APIInvokerType.CURRENT_REQUEST_POST, serviceModuleType, IAMUtil.getRemoteUserIPAddress(IAMUtil.getCurrentRequest()));
                        break;
                }
            }
            catch(Exception e)
            {
                // invokerType is non-null here, because the guard above checked it.
                LOGGER.log(Level.WARNING, String.format("@@@AI: Exception while processing Intelligence call to ARM :  InvokerType : %s", invokerType.name().toLowerCase()), e);
            }
        }
        return null;
    }
    
    /**
     * Only ANNOUNCEMENT_LOOKUP has an endpoint; every other module type gets null.
     */
    private static String getRequestURL(APIServiceModuleType serviceModuleType)
    {
        switch(serviceModuleType)
        {
            case ANNOUNCEMENT_LOOKUP:
                
                Service service = null;
                // If the ZohoARM service is not registered, the base URL is empty and the default
                // endpoint is only the path; the configuration key overrides both.
                String serviceDefaultUrl = (service = Util.SERVICEAPI.getService("ZohoARM")) != null ? service.getWebUrl() : "";
                return AccountsConfiguration.getConfiguration("arm.lookup.process.indicate.endpoint", serviceDefaultUrl + "/api/intelligence/v1/accounts");
                
            default:
                return null;
        }
    }
    
    /**
     * Calculates the score of an entity from the scores of its feed forward and feedback actions,
     * as (forward - feedback) / (forward + feedback).
     * @param computedRFMScore, currently fetched score for the entity, moduleType and user
     * @param intelligenceMapping, intelligent reference data for the module and with feed forward, feedback action id
     * @return score, final normalized score for the identifier at which we are looking for
     */
    private static double normalizeFinalWeight(Map<String, Object> computedRFMScore, IntelligenceMapping intelligenceMapping)
    {
        double totalFeedbackForward = 0d;
        double totalFeedback = 0d;

        // Template ids are turned to strings to match the JSON keys; ids with no score count as 0,
        // and each score must be a Number. Example: forward ids 1 and 2 score 3 and 1, feedback id
        // 5 scores 2, giving (4-2)/(4+2) = 0.333.
        totalFeedbackForward = intelligenceMapping.getFeedforward().stream().mapToDouble(id -> ((Number) computedRFMScore.getOrDefault(id.toString(), 0d)).doubleValue()).sum();
        totalFeedback = intelligenceMapping.getFeedback().stream().mapToDouble(id -> ((Number) computedRFMScore.getOrDefault(id.toString(), 0d)).doubleValue()).sum();
        
        // With non-negative scores the result lies between -1 and 1; when both sums are 0,
        // safeDivide returns 0.
        return safeDivide(totalFeedbackForward - totalFeedback, totalFeedbackForward + totalFeedback);
    }
    
    /**
     * Processes RFM scores for the given root entities and their sub-resources.
     *
     * This method calculates normalized scores for each root entity and an optional map of 
     * normalized scores for its associated sub-resources based on the positive (forward) 
     * and negative (feedback) feedback scores.
     *
     * <p><strong>Note:</strong> For any entity, the number of positive actions (`feedForward`) 
     * and negative actions (`feedback`) should not both be zero to avoid division by zero. 
     * A check is in place to handle such cases by returning 0 instead of dividing.
     * 
     *
     * @param rootEntities a map of root entity identifiers to their corresponding {@link IntelligenceMapping}
     *                      objects, which contain the feed forward and feedback information as well as any sub-resources.
     * @param computedRFMScore a map containing computed RFM scores,
     *                         where each score is identified by the action id. This map should have
     *                         the following structure:
     *                         <pre>
     *                         {
     *                             "feed_forward_action_id_1": score1,
     *                             "feed_forward_action_id_2": score2,
     *                             ...
     *                             "feedback_action_id_1": score3,
     *                             "feedback_action_id_2": score4,
     *                             ...
     *                         }
     *                         </pre>
     *                         With this structure, the algorithm can match each entity's `feed_forward`
     *                         and `feedback` IDs to their respective scores in the `computedRFMScore` map.
     *
     * @return a {@link JSONObject} representing the processed RFM scores, where each key is the entity identifier
     *         and each value is another JSONObject containing the normalized score and an optional normalized map 
     *         of sub-resource scores. The structure of the returned JSON object is as follows:
     *         <pre>
     *         {
     *             "entity_identifier_1": {
     *                 "score": normalizedFinalScoreForEntity1,
     *                 "subResource":
     *                 {
     *                     "sub_resource_identifier_1": normalizedScore,
     *                     "sub_resource_identifier_2": normalizedScore,
     *                     ...
     *                 }
     *             },
     *             "entity_identifier_2": {
     *                 "score": normalizedFinalScoreForEntity2
     *             },
     *             ...
     *         }
     *         </pre>
     */
    private static JSONObject processModuleRFMScore(Map<String, IntelligenceMapping> rootEntities, Map<String, Object> computedRFMScore)
    {
        // Works in two passes: first a raw score for each entity and sub-resource, then each raw
        // score divided by the sum over its siblings.
        List<EntityScore> tempScores = new LinkedList<>();

        for(Entry<String, IntelligenceMapping> intelligenceMapping : rootEntities.entrySet())
        {
            IntelligenceMapping entity = intelligenceMapping.getValue();

            EntityScore eScore = new EntityScore();
            // for parents
            eScore.setIdentifier(entity.getIdentifierName());
            eScore.setRawScore(normalizeFinalWeight(computedRFMScore, entity));

            // for sub-resources
            List<IntelligenceMapping> subResources = entity.getSubResource();

            if(subResources != null)
            {
                for (IntelligenceMapping subResourceEntity : subResources)
                {
                    eScore.putRawSubScores(subResourceEntity.getIdentifierName(), normalizeFinalWeight(computedRFMScore, subResourceEntity));
                }
            }
            tempScores.add(eScore);
        }

        // Normalize across sibling entities
        double totalParentRaw = tempScores.stream().mapToDouble(EntityScore::getRawScore).sum();

        Map<String, Object> result = new LinkedHashMap<>();
        
        for (EntityScore entityScore : tempScores)
        {
            // Raw scores can be negative, so the sum can be small and results can leave the 0 to 1
            // range; for example, raw 0.5, 0.3 and -0.2 sum to 0.6 and become 0.833, 0.5 and
            // -0.333.
            double normalizedParentScore = safeDivide(entityScore.getRawScore(), totalParentRaw);

            Map<String, Object> entityResult = new LinkedHashMap<>();
            entityResult.put("score", normalizedParentScore);

            // The subResource key is added only when the raw sub-score map passes
            // IAMUtil.isValidMap; otherwise the entity carries just its score.
            if (IAMUtil.isValidMap(entityScore.getRawSubScores()))
            {
                // Sub-resources are normalized only among the children of the same entity,
                // independent of the parent's score.
                double totalSub = entityScore.getRawSubScores().values().stream().mapToDouble(Double::doubleValue).sum();
               
                Map<String, Double> normSub = new LinkedHashMap<>();
               
                for (Map.Entry<String, Double> entry : entityScore.getRawSubScores().entrySet())
                {
                    normSub.put(entry.getKey(), safeDivide(entry.getValue(), totalSub));
                }
                
                entityResult.put("subResource", normSub);
            }

            // Entities come out in the order the template map iterates; the caller re-sorts them
            // by score.
            result.put(entityScore.getIdentifier(), entityResult);
        }
        return new JSONObject(result);
    }
    
    /**
     * @param numerator
     * @param denominator
     * @return 0 if denominator is 0
     */
    private static double safeDivide(double numerator, double denominator)
    {
        // A zero denominator gives 0 instead of infinity or NaN.
        double result = denominator != 0 ? numerator / denominator : 0.0;
        // -0.0 compares equal to 0d, so a negative zero such as 0 / -5 comes back as 0.0.
        return result == 0d ? 0d : result;
    }
}
