package com.zoho.accounts;

import com.zoho.resource.AuthHeader;
import com.zoho.resource.Criteria;
import com.zoho.resource.QueryString;
import com.zoho.resource.URI;

public class AppResource extends com.zoho.accounts.base.Accounts {
	/**
	 * Typed client handle for the DeploymentConfig resource under the "accounts" service. Each
	 * override narrows the return type of the base URI call, so callers get DeploymentConfig
	 * objects and can chain setters without casting.
	 */
	public static class DeploymentConfigURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		DeploymentConfigURI(Object config_name){
			// Addresses one entry. The path segments are "DeploymentConfig" and then config_name,
			// in that order.
			super("accounts",combine('/', new Object[]{"DeploymentConfig", config_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		DeploymentConfigURI(){
			// Addresses the DeploymentConfig collection itself, with no name segment. This is the
			// form to use for GETS and for POST of a new entry.
			super("accounts",combine('/', new Object[]{"DeploymentConfig"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	DeploymentConfigURI(URI uri){
			// Keeps the resource name, query string and representation of the source URI. The auth
			// header is not copied here, which is why POST, PUT and POSTONPUT set it again on the
			// result.
			super("accounts", uri.getUniqueResourceName());
			// The cast makes the QueryString overload run. That overload re-parses the source's
			// query text into a DeploymentConfigURIQueryString bound to this instance, instead of
			// keeping the source's object.
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public DeploymentConfigURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the DeploymentConfig representation of the URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig GET()throws com.zoho.resource.ResourceException {
			// The cast holds only while the base call returns a DeploymentConfig for this path.
			// Any other type fails here with a ClassCastException.
			return (AppResourceProto.DeploymentConfig)super.GET();
		}

		/**
		 * Returns DeploymentConfig[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig[] GETS()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.DeploymentConfig[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the DeploymentConfig[] from the URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.DeploymentConfig[])super.next();
		}

		/**
		 * Returns the previous set of representations of the DeploymentConfig[] from the URI instance
		 */
		@Override
		public AppResourceProto.DeploymentConfig[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.DeploymentConfig[])super.previous();
		}

		/**
		 * POSTs the created DeploymentConfig and Returns the corresponding URI instance
		 */
	 	public DeploymentConfigURI POST(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// Carries the caller's auth header over to the new handle, so follow-up calls on the
			// returned URI are sent with the same credentials.
			return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created DeploymentConfig and Returns the corresponding URI instance
		 */
	 	public DeploymentConfigURI PUT(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the DeploymentConfig through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public DeploymentConfigURI POSTONPUT(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new DeploymentConfigURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the DeploymentConfig and Returns the corresponding DeploymentConfig representation.
		 */
	 	public AppResourceProto.DeploymentConfig POSTnGET(AppResourceProto.DeploymentConfig m)throws com.zoho.resource.ResourceException {
			// Returns the stored representation rather than a URI, so there is no handle to copy
			// the auth header onto.
			return (AppResourceProto.DeploymentConfig)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a DeploymentConfigURIQueryString and sets it to the URI.
		 */
		@Override
		public DeploymentConfigURI setQueryString(String queryStr){
			// The new wrapper is bound to this URI, so a later build() on it returns this same
			// instance.
			return setQueryString(new DeploymentConfigURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public DeploymentConfigURI setQueryString(QueryString qs){
			// This goes through the text form and back. A query string made for another URI type
			// is rebound to this one, and only state that toString() writes out survives the trip.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given DeploymentConfigURIQueryString to the URI.
		 */
		public DeploymentConfigURI setQueryString(DeploymentConfigURIQueryString qs){
			// Every query string stored through this class's setters ends up here as the typed
			// subclass. The cast in getQueryString() depends on that.
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the DeploymentConfigURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public DeploymentConfigURIQueryString getQueryString(){
		 	// The empty query string is created on first access, so callers can chain
		 	// getQueryString().setLimit(...) without a null check.
		 	if(!hasQueryString()){
		 		setQueryString(new DeploymentConfigURIQueryString(this));
		 	}
		  	return (DeploymentConfigURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a DeploymentConfigURI from the given self URL
		 */
		public DeploymentConfigURI getInstance(String selfUrl){
			// The returned handle is built through the copy constructor, so it does not carry this
			// instance's auth header. Unlike the results of POST and PUT, callers must set it
			// themselves.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new DeploymentConfigURI(uri);
		}

		/**
		* Query string bound to a DeploymentConfigURI
		*/
		public  class DeploymentConfigURIQueryString extends QueryString{
			/**
			 * Both constructors assign this field, so it is never null once construction finishes.
			 */
			DeploymentConfigURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public DeploymentConfigURIQueryString(DeploymentConfigURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public DeploymentConfigURIQueryString(DeploymentConfigURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public DeploymentConfigURIQueryString setLimit(int startIndex, int noOfResults){
				// Returns this query string rather than the base type, so setLimit and setCriteria
				// can be chained before build().
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public DeploymentConfigURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the DeploymentConfigURI instance from the corresponding query string
			 */
			@Override
			public DeploymentConfigURI build(){
				// Attaches this query string to its URI and returns that URI, which closes a chain
				// such as getQueryString().setCriteria(c).build().
				return uri.setQueryString(this);
			}
		}
	}////end of DeploymentConfigURI

	public static CacheClusterURI getCacheClusterURI(Object cluster_name){
		return new CacheClusterURI(cluster_name);
	}

	public static CacheClusterURI getCacheClusterURI(){
		return new CacheClusterURI();
	}

	/**
	 * Typed client handle for CacheCluster entries. Its query-string, auth-header and copy rules
	 * match those of DeploymentConfigURI.
	 */
	public static class CacheClusterURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		CacheClusterURI(Object cluster_name){
			// The path segments are "CacheCluster" and then cluster_name.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		CacheClusterURI(){
			// Collection form with no cluster name, used for listing or creating clusters.
			super("accounts",combine('/', new Object[]{"CacheCluster"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	CacheClusterURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public CacheClusterURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the CacheCluster representation of the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster GET()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster)super.GET();
		}

		/**
		 * Returns CacheCluster[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster[] GETS()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the CacheCluster[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster[])super.next();
		}

		/**
		 * Returns the previous set of representations of the CacheCluster[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster[])super.previous();
		}

		/**
		 * POSTs the created CacheCluster and Returns the corresponding URI instance
		 */
	 	public CacheClusterURI POST(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// The copy constructor drops the auth header, so it is set again here.
			return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created CacheCluster and Returns the corresponding URI instance
		 */
	 	public CacheClusterURI PUT(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the CacheCluster through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public CacheClusterURI POSTONPUT(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new CacheClusterURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the CacheCluster and Returns the corresponding CacheCluster representation.
		 */
	 	public AppResourceProto.CacheCluster POSTnGET(AppResourceProto.CacheCluster m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a CacheClusterURIQueryString and sets it to the URI.
		 */
		@Override
		public CacheClusterURI setQueryString(String queryStr){
			// The wrapper is bound to this URI, so build() on it returns this same instance.
			return setQueryString(new CacheClusterURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public CacheClusterURI setQueryString(QueryString qs){
			// Round-trips through toString(), so only state present in the query text survives.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given CacheClusterURIQueryString to the URI.
		 */
		public CacheClusterURI setQueryString(CacheClusterURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the CacheClusterURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public CacheClusterURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		// Created lazily so chained query calls never see null.
		 		setQueryString(new CacheClusterURIQueryString(this));
		 	}
		  	return (CacheClusterURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a CacheClusterURI from the given self URL
		 */
		public CacheClusterURI getInstance(String selfUrl){
			// The result is built without this handle's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new CacheClusterURI(uri);
		}

		/**
		* Query string bound to a CacheClusterURI
		*/
		public  class CacheClusterURIQueryString extends QueryString{
			CacheClusterURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public CacheClusterURIQueryString(CacheClusterURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public CacheClusterURIQueryString(CacheClusterURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public CacheClusterURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public CacheClusterURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the CacheClusterURI instance from the corresponding query string
			 */
			@Override
			public CacheClusterURI build(){
				return uri.setQueryString(this);
			}
		}
	}////end of CacheClusterURI

	public static ClusterNodeURI getClusterNodeURI(Object cluster_name,Object node_name){
		return new ClusterNodeURI(cluster_name,node_name);
	}

	public static ClusterNodeURI getClusterNodeURI(Object cluster_name){
		return new ClusterNodeURI(cluster_name);
	}

	/**
	 * Typed handle for a node nested under a cache cluster. Both constructors need cluster_name,
	 * because a node is only addressed through its cluster.
	 */
	public static class ClusterNodeURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		ClusterNodeURI(Object cluster_name,Object node_name){
			// With cluster_name "c1" and node_name "n1", the segments are "CacheCluster", "c1",
			// "ClusterNode", "n1" in that order.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode", node_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		ClusterNodeURI(Object cluster_name){
			// Addresses the node collection of a single cluster, not nodes across all clusters.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	ClusterNodeURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public ClusterNodeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the ClusterNode representation of the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode GET()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode)super.GET();
		}

		/**
		 * Returns ClusterNode[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode[] GETS()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the ClusterNode[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode[])super.next();
		}

		/**
		 * Returns the previous set of representations of the ClusterNode[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode[])super.previous();
		}

		/**
		 * POSTs the created ClusterNode and Returns the corresponding URI instance
		 */
	 	public ClusterNodeURI POST(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created ClusterNode and Returns the corresponding URI instance
		 */
	 	public ClusterNodeURI PUT(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the ClusterNode through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public ClusterNodeURI POSTONPUT(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new ClusterNodeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the ClusterNode and Returns the corresponding ClusterNode representation.
		 */
	 	public AppResourceProto.CacheCluster.ClusterNode POSTnGET(AppResourceProto.CacheCluster.ClusterNode m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a ClusterNodeURIQueryString and sets it to the URI.
		 */
		@Override
		public ClusterNodeURI setQueryString(String queryStr){
			return setQueryString(new ClusterNodeURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public ClusterNodeURI setQueryString(QueryString qs){
			// Re-parsed from text and rebound to this URI.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given ClusterNodeURIQueryString to the URI.
		 */
		public ClusterNodeURI setQueryString(ClusterNodeURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the ClusterNodeURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public ClusterNodeURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		// Created lazily so chained query calls never see null.
		 		setQueryString(new ClusterNodeURIQueryString(this));
		 	}
		  	return (ClusterNodeURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a ClusterNodeURI from the given self URL
		 */
		public ClusterNodeURI getInstance(String selfUrl){
			// The result is built without this handle's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new ClusterNodeURI(uri);
		}

		/**
		* Query string bound to a ClusterNodeURI
		*/
		public  class ClusterNodeURIQueryString extends QueryString{
			ClusterNodeURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public ClusterNodeURIQueryString(ClusterNodeURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public ClusterNodeURIQueryString(ClusterNodeURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public ClusterNodeURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public ClusterNodeURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the ClusterNodeURI instance from the corresponding query string
			 */
			@Override
			public ClusterNodeURI build(){
				return uri.setQueryString(this);
			}
		}
	}////end of ClusterNodeURI

	public static NodeRangeURI getNodeRangeURI(Object cluster_name,Object node_name,Object range_name){
		return new NodeRangeURI(cluster_name,node_name,range_name);
	}

	public static NodeRangeURI getNodeRangeURI(Object cluster_name,Object node_name){
		return new NodeRangeURI(cluster_name,node_name);
	}

	/**
	 * Typed handle for a range under a node under a cluster. Every form needs both cluster_name
	 * and node_name.
	 */
	public static class NodeRangeURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		NodeRangeURI(Object cluster_name,Object node_name,Object range_name){
			// With "c1", "n1" and "r1", the segments are "CacheCluster", "c1", "ClusterNode",
			// "n1", "NodeRange", "r1".
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode", node_name,"NodeRange", range_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		NodeRangeURI(Object cluster_name,Object node_name){
			// Addresses all ranges of a single node. The final segment is the "NodeRange" label,
			// with no name after it.
			super("accounts",combine('/', new Object[]{"CacheCluster", cluster_name,"ClusterNode", node_name,"NodeRange"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	NodeRangeURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public NodeRangeURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the NodeRange representation of the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange GET()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange)super.GET();
		}

		/**
		 * Returns NodeRange[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] GETS()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the NodeRange[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.next();
		}

		/**
		 * Returns the previous set of representations of the NodeRange[] from the URI instance
		 */
		@Override
		public AppResourceProto.CacheCluster.ClusterNode.NodeRange[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange[])super.previous();
		}

		/**
		 * POSTs the created NodeRange and Returns the corresponding URI instance
		 */
	 	public NodeRangeURI POST(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created NodeRange and Returns the corresponding URI instance
		 */
	 	public NodeRangeURI PUT(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the NodeRange through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public NodeRangeURI POSTONPUT(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new NodeRangeURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the NodeRange and Returns the corresponding NodeRange representation.
		 */
	 	public AppResourceProto.CacheCluster.ClusterNode.NodeRange POSTnGET(AppResourceProto.CacheCluster.ClusterNode.NodeRange m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.CacheCluster.ClusterNode.NodeRange)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a NodeRangeURIQueryString and sets it to the URI.
		 */
		@Override
		public NodeRangeURI setQueryString(String queryStr){
			return setQueryString(new NodeRangeURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public NodeRangeURI setQueryString(QueryString qs){
			// Re-parsed from text and rebound to this URI.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given NodeRangeURIQueryString to the URI.
		 */
		public NodeRangeURI setQueryString(NodeRangeURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the NodeRangeURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public NodeRangeURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		// Created lazily so chained query calls never see null.
		 		setQueryString(new NodeRangeURIQueryString(this));
		 	}
		  	return (NodeRangeURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a NodeRangeURI from the given self URL
		 */
		public NodeRangeURI getInstance(String selfUrl){
			// The result is built without this handle's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new NodeRangeURI(uri);
		}

		/**
		* Query string bound to a NodeRangeURI
		*/
		public  class NodeRangeURIQueryString extends QueryString{
			NodeRangeURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public NodeRangeURIQueryString(NodeRangeURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public NodeRangeURIQueryString(NodeRangeURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public NodeRangeURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public NodeRangeURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the NodeRangeURI instance from the corresponding query string
			 */
			@Override
			public NodeRangeURI build(){
				return uri.setQueryString(this);
			}
		}
	}////end of NodeRangeURI

	public static GridNameURI getGridNameURI(Object grid_name){
		return new GridNameURI(grid_name);
	}

	public static GridNameURI getGridNameURI(){
		return new GridNameURI();
	}

	/**
	 * Typed client handle for GridName entries. Its query-string, auth-header and copy rules match
	 * those of DeploymentConfigURI.
	 */
	public static class GridNameURI extends URI{
		/**
		* Returns a new URI from the parameters
		*/
		GridNameURI(Object grid_name){
			// The path segments are "GridName" and then grid_name.
			super("accounts",combine('/', new Object[]{"GridName", grid_name}));
		}

		/**
		* Returns a new URI from the parameters
		*/
		GridNameURI(){
			// Collection form with no grid name, used for listing or creating entries.
			super("accounts",combine('/', new Object[]{"GridName"}));
		}

		/**
		*  Returns a new URI instance from the source URI
		* @param uri, the source URI
		*/
	 	GridNameURI(URI uri){
			super("accounts", uri.getUniqueResourceName());
			setQueryString((QueryString)uri.getQueryString());
			setRepresentation(uri.getRepresentation());
		}

		/**
		 *Sets the AuthHeader for the URI
		 */
		@Override
		public GridNameURI setAuthHeader(AuthHeader authHeader){
			super.setAuthHeader(authHeader);
			return this;
		}

		/**
		 * Returns the GridName representation of the URI instance
		 */
		@Override
		public AppResourceProto.GridName GET()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName)super.GET();
		}

		/**
		 * Returns GridName[] representations of the given URI instance
		 */
		@Override
		public AppResourceProto.GridName[] GETS()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName[])super.GETS();
		}

		/**
		 * Returns the next set of representations of the GridName[] from the URI instance
		 */
		@Override
		public AppResourceProto.GridName[] next()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName[])super.next();
		}

		/**
		 * Returns the previous set of representations of the GridName[] from the URI instance
		 */
		@Override
		public AppResourceProto.GridName[] previous()throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName[])super.previous();
		}

		/**
		 * POSTs the created GridName and Returns the corresponding URI instance
		 */
	 	public GridNameURI POST(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException  {
			URI uri = super.POST(m);
			// The auth header is set again because the copy constructor does not carry it.
			return new GridNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * PUTs the created GridName and Returns the corresponding URI instance
		 */
	 	public GridNameURI PUT(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException  {
			URI uri = super.PUT(m);
			return new GridNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 *  Sends the GridName through POSTONPUT and Returns the corresponding URI instance
		 */
	 	public GridNameURI POSTONPUT(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException {
			URI uri = super.POSTONPUT(m);
			return new GridNameURI(uri).setAuthHeader(this.getAuthHeader());
		}

		/**
		 * POSTs the GridName and Returns the corresponding GridName representation.
		 */
	 	public AppResourceProto.GridName POSTnGET(AppResourceProto.GridName m)throws com.zoho.resource.ResourceException {
			return (AppResourceProto.GridName)super.POSTnGET(m);
		}

		/**
		 * Wraps the given query string in a GridNameURIQueryString and sets it to the URI.
		 */
		@Override
		public GridNameURI setQueryString(String queryStr){
			return setQueryString(new GridNameURIQueryString(this,queryStr));
		}

		/**
		 * Sets the queryString with the queryString containing the query criterias to the URI.
		 */
		@Override
		public GridNameURI setQueryString(QueryString qs){
			// Re-parsed from text and rebound to this URI.
			return setQueryString(qs.toString());
		}

		/**
		 * Sets the given GridNameURIQueryString to the URI.
		 */
		public GridNameURI setQueryString(GridNameURIQueryString qs){
			super.setQueryString(qs);
			return this;
		}

		/**
		 * Returns the GridNameURIQueryString of the URI instance, creating an empty one if none is set.
		 */
		@Override
		public GridNameURIQueryString getQueryString(){
		 	if(!hasQueryString()){
		 		// Created lazily so chained query calls never see null.
		 		setQueryString(new GridNameURIQueryString(this));
		 	}
		  	return (GridNameURIQueryString)super.getQueryString();
		}

		/**
		 * Creates a GridNameURI from the given self URL
		 */
		public GridNameURI getInstance(String selfUrl){
			// The result is built without this handle's auth header.
			URI uri = URI.getInstance(getRESTContext(),getSwitchedRemoteContext(), selfUrl);

			return new GridNameURI(uri);
		}

		/**
		* Query string bound to a GridNameURI
		*/
		public  class GridNameURIQueryString extends QueryString{
			GridNameURI uri = null;
			/**
			 * Creates a new QueryString from the given URI instance
			 */
			public GridNameURIQueryString(GridNameURI uri){
				super(uri);
				this.uri=uri;
			}

			/**
			 * Creates a new QueryString from the given URI instance and the base query string.
			 */
			public GridNameURIQueryString(GridNameURI uri, String queryStr){
				super(uri, queryStr);
				this.uri=uri;
			}

			/**
			 * Sets the start index and the number of results
			 */
			@Override
			public GridNameURIQueryString setLimit(int startIndex, int noOfResults){
				super.setLimit(startIndex, noOfResults);
				return this;
			}

			/**
			 * Sets the criteria of the query string
			 */
			@Override
			public GridNameURIQueryString setCriteria(Criteria criteria){
				super.setCriteria(criteria);
				return this;
			}


			/**
			 * Returns the GridNameURI instance from the corresponding query string
			 */
			@Override
			public GridNameURI build(){
				return uri.setQueryString(this);
			}
		}
	}////end of GridNameURI

	public static AppGridInfoURI getAppGridInfoURI(Object grid_name,Object app_id){
		return new AppGridInfoURI(grid_name,app_id);
	}

	public static AppGridInfoURI getAppGridInfoURI(Object grid_name){
		return new AppGridInfoURI(grid_name);
	}

}
