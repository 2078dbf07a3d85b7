/*
 * Builds a tree of filter conditions. Each node is either empty or holds one field, comparator and
 * value array, and may also hold lists of AND and OR children. Trees are grown through the
 * instance and/or methods, which change the node and return it, or through the static AND/OR
 * helpers, which can start from null. The same tree is rendered three ways: toString gives debug
 * text, toQueryString gives SQL-like text through the comparator enum, and toJSON writes the
 * structure that loadFromJSON reads back.
 */
package com.zoho.accounts.fw.storage.query;

import com.zoho.accounts.audit.common.CommonUtil;
import com.zoho.accounts.audit.common.VOBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Criteria extends VOBase {
	/**
	 * Each constant holds the operator text used in query strings and a flag saying whether a
	 * value is required. IS_NULL and IS_NOT_NULL are the only constants built with false.
	 */
	public enum CriteriaComparator {
		EQUALS("="),
		NOT_EQUALS("!="),
		IN("IN"),
		NOT_IN("NOT IN"),
		LESS_THAN("<"),
		LESS_THAN_EQUALS("<="),
		GREATER_THAN(">"),
		GREATER_THAN_EQUALS(">="),
		BETWEEN("BETWEEN"),
		NOT_BETWEEN("NOT BETWEEN"),
		LIKE("LIKE"),
		NOT_LIKE("NOT LIKE"),
		IS_NULL("IS NULL", false), 
		IS_NOT_NULL("IS NOT NULL", false),
		MATCH("MATCH"),
		NOT_MATCH("NOT MATCH");
		
		private final String operator;
		private final boolean isMandatoryValue;
		
		CriteriaComparator(String ope) {
			this(ope, true);
		}
		CriteriaComparator(String ope, boolean nullValue) {
			this.operator = ope;
			this.isMandatoryValue = nullValue;
		}
		
		public boolean isValueMandatory() {
			return isMandatoryValue;
		}
		
		/**
		 * Writes the field, a space, the operator and a space, then the value part; for example,
		 * field age with GREATER_THAN and value 30 gives "age > 30".
		 */
		public StringBuilder appendToQueryString(Criteria criteria, StringBuilder builder) {
			builder.append(criteria.getField()).append(" ").append(this.operator).append(" ");
			appendToQueryStringVal(criteria, builder);
			return builder;
		}
		
		private StringBuilder appendToQueryStringVal(Criteria criteria, StringBuilder builder) {
			appendToQueryStringValBuilder(criteria, builder);
			return builder;
		}
		
		/**
		 * Matches the operator text, not the constant name, and ignores case, so "not in" returns
		 * NOT_IN; text that matches nothing returns null.
		 */
		public static CriteriaComparator getCriteriaFromName(String name) {
			for(CriteriaComparator criteria : CriteriaComparator.values()) {
				if(criteria.operator.equalsIgnoreCase(name)) {
					return criteria;
				}
			}
			return null;
		}
		
		/**
		 * Chooses how values are written from the comparator group. Single comparisons read only
		 * value[0]. IN and NOT_IN write every value, so ["a","b"] becomes "( 'a' , 'b' )". BETWEEN
		 * reads indexes 0 and 1, so it needs two values.
		 */
		private static StringBuilder appendToQueryStringValBuilder(Criteria criteria, StringBuilder builder) {
			switch(criteria.getComparator()) {
				case EQUALS : 
				case NOT_EQUALS : 
				case LESS_THAN : 
				case LESS_THAN_EQUALS : 
				case GREATER_THAN : 
				case GREATER_THAN_EQUALS : {
					builder.append(getValueForQueryString(criteria.getValue()[0]));
					break;
				}
				case IN : 
				case NOT_IN : {
					boolean isFirst = true;
					builder.append("( ");
					for(Object val : criteria.getValue()) {
						if(isFirst) {
							isFirst = false;
						} else {
							builder.append(" , ");
						}
						builder.append(getValueForQueryString(val));
					}
					builder.append(" )");
					break;
				}
				case BETWEEN : 
				case NOT_BETWEEN : {
					builder.append(getValueForQueryString(criteria.getValue()[0])).append(" and ").append(getValueForQueryString(criteria.getValue()[1]));
					break;
				}
				case LIKE:
				case NOT_LIKE:
				case MATCH:
				case NOT_MATCH: {
					// quotes inside the value are doubled so the literal cannot be closed early
					builder.append("'").append(String.valueOf(criteria.getValue()[0]).replace("'", "''")).append("'");
					break;
				}
				// No value text is added, so the output ends at the operator and its trailing
				// space, as in "name IS NULL ".
				case IS_NULL : 
				case IS_NOT_NULL : {
					//NA
					break;
				}
				// Every current constant has a case above; a constant added later without a case
				// ends up here.
				default :
					throw new RuntimeException("Unknown CriteriaComparator: " + criteria.getComparator());
			}
			return builder;
		}
	}
	
	@Deprecated
	public static Criteria loadFromJSON(String json) {
		return loadFromJSON(new JSONObject(json));
	}
	
	/**
	 * Reads the layout that toJSON writes, including its "emtpy_criteria" key spelling. The
	 * comparator is looked up by constant name through valueOf, so an unknown name throws
	 * IllegalArgumentException. Children are loaded recursively, with AND children attached before
	 * OR children.
	 */
	@Deprecated
	public static Criteria loadFromJSON(JSONObject json) {
		Criteria criteriaParent = null;
		// optBoolean returns false when the key is missing, so such a node must carry field,
		// comparator and value, or getString/getJSONArray throws.
		if(json.optBoolean("emtpy_criteria")) {
			criteriaParent = new Criteria();
		} else {
			String field = json.getString("field");
			CriteriaComparator comparator = CriteriaComparator.valueOf(json.getString("comparator"));
			JSONArray valueArr = json.getJSONArray("value");
			Object value[] = new Object[valueArr.length()];
			for(int itr = 0; itr < valueArr.length(); itr++) {
				value[itr] = valueArr.get(itr);
			}
			// This goes through the validating constructor, so a stored value array with mixed or
			// unsupported types is rejected on load.
			criteriaParent = new Criteria(field, comparator, value);
		}
		
		if(json.has("and")) {
			JSONArray criteria = json.getJSONArray("and");
			for(int itr = 0; itr < criteria.length(); itr++) {
				JSONObject andC = criteria.getJSONObject(itr);
				Criteria c = loadFromJSON(andC);
				criteriaParent.and(c);
			}
		}
		
		if(json.has("or")) {
			JSONArray criteria = json.getJSONArray("or");
			for(int itr = 0; itr < criteria.length(); itr++) {
				JSONObject andC = criteria.getJSONObject(itr);
				Criteria c = Criteria.loadFromJSON(andC);
				criteriaParent.or(c);
			}
		}
		
		return criteriaParent;
	}
	
	@SerializeField
	private boolean emptyCriteria = false;
	private String tableName;
	@SerializeField
	private String field;
	@SerializeField
	private CriteriaComparator comparator;
	@SerializeField
	private Object value[];
	@SerializeField
	private List<Criteria> andCriteria = null;
	@SerializeField
	private List<Criteria> orCriteria = null;
	
	/**
	 * An empty node adds no condition of its own. It serves as a root that only carries children.
	 */
	public Criteria() {
		this.emptyCriteria = true;
	}
	
	/**
	 * Rejects an invalid field, a null comparator, or a missing value array when the comparator
	 * needs one. The type check looks only at value[0], and validateValueTypes then requires every
	 * element to have that exact class, so the whole array ends up as one supported type. For
	 * IS_NULL and IS_NOT_NULL a passed value is dropped: new Criteria("x", IS_NULL, 5) keeps value
	 * null.
	 */
	public Criteria(String field, CriteriaComparator comparator, Object... value) {
		if(!CommonUtil.isValid(field) || comparator == null || (comparator.isValueMandatory() &&  !CommonUtil.isValidArray(value))) {
			throw new RuntimeException("Criteria Params can't be Null/Empty");
		}
		
		if(comparator.isValueMandatory()) {
			Object obj = value[0];
			if(!(obj instanceof String) 
					&& !(obj instanceof Integer) 
					&& !(obj instanceof Long) 
					&& !(obj instanceof Double) 
					&& !(obj instanceof Boolean)) {
				throw new RuntimeException("Criteria Value of Type " +obj.getClass().getSimpleName() + " Not Supported");
			}
			validateValueTypes(value);
			this.value = value;
		}
		this.field = field;
		this.comparator = comparator;
	}
	
	public Criteria(Enum<?> field, CriteriaComparator comparator, Object... value) {
		this(getFieldName(field), comparator, value);
	}
	
	public Criteria and(Enum<?> field, CriteriaComparator comparator, Object... value) {
		return and(getFieldName(field), comparator, value);
	}
	
	public Criteria and(String field, CriteriaComparator comparator, Object... value) {
		return and(new Criteria(field, comparator, value));
	}
	
	/**
	 * Returns this, not the child, so a.and(b).and(c) attaches b and c as siblings under a.
	 */
	public Criteria and(Criteria criteria) {
		if(this.andCriteria == null) {
			this.andCriteria = new ArrayList<>();
		}
		this.andCriteria.add(criteria);
		return this;
	}
	
	public Criteria or(Enum<?> field, CriteriaComparator comparator, Object... value) {
		return or(getFieldName(field), comparator, value);
	}
	
	public Criteria or(String field, CriteriaComparator comparator, Object... value) {
		return or(new Criteria(field, comparator, value));
	}
	
	/**
	 * Same pattern as and: the list is created lazily and the parent is returned, so chained calls
	 * add siblings.
	 */
	public Criteria or(Criteria criteria) {
		if(this.orCriteria == null) {
			this.orCriteria = new ArrayList<>();
		}
		this.orCriteria.add(criteria);
		return this;
	}
	
	public String getField() {
		return field;
	}
	
	public CriteriaComparator getComparator() {
		return comparator;
	}
	
	public Object[] getValue() {
		return value;
	}

	public boolean hasSubCriteria() {
		return hasAND() || hasOR();
	}
	
	public boolean hasAND() {
		return CommonUtil.isValidCollection(getAND());
	}
	
	public List<Criteria> getAND() {
		return andCriteria;
	}
	
	public boolean hasOR() {
		return CommonUtil.isValidCollection(getOR());
	}
	
	public List<Criteria> getOR() {
		return orCriteria;
	}
	
	public static String getFieldName(Enum<?> field) {
		return field.toString(); 
	}
	
	public boolean isEmptyCriteria() {
		return emptyCriteria;
	}

	/**
	 * Searches depth-first through this node and its AND children only, and returns the first
	 * match in list order. OR branches are never searched. An empty node skips its own check.
	 */
	public Criteria getANDCriteriaForField(String field) {
		if(!isEmptyCriteria() && this.getField().equals(field)) {
			return this;
		}
		if(hasAND()) {
			for(Criteria ac : getAND()) {
				Criteria c = ac.getANDCriteriaForField(field);
				if(c != null) {
					return c;
				}
			}
		}
		return null;
	}
	
	protected Map<String, Object> collectData(Map<String, Object> collector) {
	//not needed
		return null;
	}
	
	/**
	 * Debug form. Values are always put in parentheses, so one value shows as "age > ( 30 ) ". An
	 * empty node shows "Empty Criteria: true ". A child that has its own children is wrapped in "
	 * ( ... ) ".
	 */
	public StringBuilder appendToBuilder(StringBuilder sb) {
		if(isEmptyCriteria()) {
			sb.append("Empty Criteria: ").append(this.emptyCriteria).append(" ");
		} else {
			sb.append(field).append(" ").append(comparator.operator).append(" ( ");
			boolean first = true;
			if(getValue() != null) {
				for(Object value : getValue()) {
					if(first) {
						first = false;
					} else {
						sb.append(" , ");
					}
					sb.append(value);
				}
				sb.append(" ) ");
			}
		}
		if(hasAND()) {
			for(Criteria c : getAND()) {
				sb.append("AND ");
				if(c.hasSubCriteria()) {
					sb.append(" ( ");
				}
				c.appendToBuilder(sb);
				if(c.hasSubCriteria()) {
					sb.append(" ) ");
				}
			}
		}
		if(hasOR()) {
			for(Criteria c : getOR()) {
				sb.append("OR ");
				if(c.hasSubCriteria()) {
					sb.append(" ( ");
				}
				c.appendToBuilder(sb);
				if(c.hasSubCriteria()) {
					sb.append(" ) ");
				}
			}
		}
		return sb;
	}
	
	@Override
	public String toString() {
		return appendToBuilder(new StringBuilder()).toString();
	}
	
	public String toQueryString() {
		return appendToQueryStringBuilder(new StringBuilder()).toString();
	}
	
	/**
	 * The node's own condition comes first, then the AND group in parentheses, then the OR group.
	 * Example: Criteria("a",EQUALS,1).and("b",EQUALS,2).or("c",EQUALS,3) gives "a = 1 AND  ( b = 2
	 * ) OR  ( c = 3 )". Under standard SQL precedence this reads as (a = 1 AND b = 2) OR c = 3.
	 */
	public StringBuilder appendToQueryStringBuilder(StringBuilder builder) {
		if(!isEmptyCriteria()) {
			getComparator().appendToQueryString(this, builder);
		}
		
		boolean isFirst = true;
		if(hasAND()) {
			// An empty root has nothing before the group, so no leading AND is written.
			if(!isEmptyCriteria()) {
				builder.append(" AND ");
			}
			builder.append(" ( ");
			for(Criteria c : getAND()) {
				if(isFirst) {
					isFirst = false;
				} else {
					builder.append(" AND ");
				}
				c.appendToQueryStringBuilder(builder);
			}
			builder.append(" )");
		}
		
		isFirst = true;
		if(hasOR()) {
			// A connector is needed when either the node's condition or an AND group comes before.
			// An empty root with only OR children starts directly with " ( ".
			if(!isEmptyCriteria() || hasAND()) {
				builder.append(" OR ");
			}
			builder.append(" ( ");
			for(Criteria c : getOR()) {
				if(isFirst) {
					isFirst = false;
				} else {
					builder.append(" OR ");
				}
				c.appendToQueryStringBuilder(builder);
			}
			builder.append(" )");
		}
		return builder;
	}
	
	@Deprecated
	public String toJSONString() {
		return toJSON().toString();
	}
	
	/**
	 * Applies the same exact-class check as validateValueTypes and records the class simple name
	 * under value_type. The keys written here are the ones loadFromJSON expects.
	 */
	@Deprecated
	public JSONObject toJSON() {
		JSONObject criteriaJSON = new JSONObject();
		criteriaJSON.put("emtpy_criteria", this.emptyCriteria);
		if(!this.emptyCriteria) {
			criteriaJSON.put("field", this.field);
			criteriaJSON.put("comparator", this.comparator.name());
			Class<?> valType = null;
			for(Object obj : value) {
				Class<?> objCls = obj.getClass();
				if(valType == null) {
					valType = objCls;
				} else {
					if(valType != objCls) {
						throw new RuntimeException("Criteria Value of Different Class Types Present");
					}
				}
			}
			List<Object> values = Arrays.asList(value);
			criteriaJSON.put("value", values);
			criteriaJSON.put("value_type", valType.getSimpleName());
		}
		if(this.hasAND()) {
			JSONArray andCriteria = new JSONArray();
			for(Criteria c : this.getAND()) {
				JSONObject cJSON = c.toJSON();
				andCriteria.put(cJSON);
			}
			criteriaJSON.put("and", andCriteria);
		}
		if(this.hasOR()) {
			JSONArray andCriteria = new JSONArray();
			for(Criteria c : this.getOR()) {
				JSONObject cJSON = c.toJSON();
				andCriteria.put(cJSON);
			}
			criteriaJSON.put("or", andCriteria);
		}
		return criteriaJSON;
	}
	
	/**
	 * Lets a caller build up conditions starting from null. A null first argument returns the
	 * second criteria itself. Otherwise the second is attached as an AND child and the first is
	 * returned.
	 */
	public static Criteria AND(Criteria criteria, Criteria andCriteria) {
		if(criteria == null) {
			criteria = andCriteria;
		} else {
			criteria.and(andCriteria);
		}
		return criteria;
	}
	
	public static Criteria AND(Criteria criteria, Enum<?> field, CriteriaComparator comparator, Object... value) {
		return AND(criteria, getFieldName(field), comparator, value);
	}
	
	/**
	 * When criteria is null, the new condition becomes the root; otherwise it is added as an AND
	 * child.
	 */
	public static Criteria AND(Criteria criteria, String field, CriteriaComparator comparator, Object... value) {
		if(criteria == null) {
			criteria = new Criteria(field, comparator, value);
		} else {
			criteria.and(field, comparator, value);
		}
		return criteria;
	}
	
	/**
	 * Same as AND but attaches as an OR child; a null first argument returns orCriteria unchanged.
	 */
	public static Criteria OR(Criteria criteria, Criteria orCriteria) {
		if(criteria == null) {
			criteria = orCriteria;
		} else {
			criteria.or(orCriteria);
		}
		return criteria;
	}
	
	public static Criteria OR(Criteria criteria, Enum<?> field, CriteriaComparator comparator, Object... value) {
		return OR(criteria, getFieldName(field), comparator, value);
	}
	
	public static Criteria OR(Criteria criteria, String field, CriteriaComparator comparator, Object... value) {
		if(criteria == null) {
			criteria = new Criteria(field, comparator, value);
		} else {
			criteria.or(field, comparator, value);
		}
		return criteria;
	}
	
	/**
	 * Strings are quoted with inner quotes doubled, so O'Brien becomes 'O''Brien'. Other values
	 * use String.valueOf: 3.5 becomes 3.5 and null becomes null.
	 */
	public static String getValueForQueryString(Object val) {
		if(val instanceof String) {
			// quotes inside the value are doubled so the literal cannot be closed early
			return "'"+((String) val).replace("'", "''")+"'";
		} else {
			return String.valueOf(val);
		}
	}
	
	/**
	 * Compares exact runtime classes, so mixing Integer 1 with Long 1L throws. The method never
	 * returns false: it either returns true or throws. An empty array returns true.
	 */
	public static boolean validateValueTypes(Object... value) {
		Class<?> valType = null;
		for(Object obj : value) {
			Class<?> objCls = obj.getClass();
			if(valType == null) {
				valType = objCls;
			} else {
				if(valType != objCls) {
					throw new RuntimeException("Criteria Value of Different Class Types Present");
				}
			}
		}
		return true;
	}
}
