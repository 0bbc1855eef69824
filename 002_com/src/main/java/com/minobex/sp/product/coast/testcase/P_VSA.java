/*
 * Holds a parameter made of a caller-supplied list of VsaInfo attribute entries and a fixed array
 * of ten variable slots, and applies JSON edits to both. Every update method reports failure as a
 * message string and returns null on success. The instance updateParam dispatches on top-level
 * keys and hands each attrInfos element to the VsaInfo overload and each variables element to the
 * Variable overload. updateVw2 sets the isCriteria, isGeneric and protocol flags, and asJson
 * prints everything back out. isCriteria is copied into new entries when they are created, so it
 * should be set before attrInfos are replaced.
 */
package com.minobex.sp.product.coast.testcase;

import com.minobex.sp.common.JsonUtil;
import com.minobex.sp.common.Strings;
import com.minobex.sp.common.TclAccessBase;
import com.minobex.sp.common.TclUtil;
import com.minobex.sp.common.ValidationException;
import com.minobex.sp.product.coast.comm.vsa.VsaInfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public final class P_VSA {
	/**
	 * Raw list whose elements are VsaInfo, as the cast in asJson relies on; the constructor keeps
	 * the caller's list itself, so a replacing update clears and refills the list the caller
	 * holds.
	 */
	@SuppressWarnings("unchecked")
	public final ArrayList vsas;
	
	public boolean isGeneric = false;
	public boolean isCriteria = false;
	public String protocol;

	public static final int MAX_VARIABLES = 10;
	/**
	 * Slots start null; equals treats a null slot as a default Variable, and asJson prints it as
	 * an empty object.
	 */
	public final Variable[] variables = new Variable[MAX_VARIABLES];

	@SuppressWarnings("unchecked")
	public P_VSA(ArrayList vsas) {
		this.vsas = vsas;
	}

	@Override
	public String toString() {
		return "VSA Parameter cnt=" + vsas.size();
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof P_VSA) {
			P_VSA p = (P_VSA) o;
			if (p.vsas.size() != vsas.size()) return false;
			for (int i = 0; i < vsas.size(); i++) {
				if (!p.vsas.get(i).equals(vsas.get(i))) {
					return false;
				}
			}
			// Variable slots only affect equality when the parameter is generic or its protocol is
			// "0"; otherwise two parameters with equal attribute lists are equal whatever their
			// variables hold.
			if (isGeneric || "0".equals(protocol)) {
				for (int i = 0; i < variables.length; i++) {
					// The reference check lets two null slots (or the same object) pass without
					// further tests.
					if (variables[i] != p.variables[i]) {
						if (variables[i] != null) {
							if (!variables[i].equals(p.variables[i])) {
								return false;
							}
						} else {
							// Reached only when this slot is null and the other is not, so the
							// pair counts as equal just when the other slot holds default values.
							if (!p.variables[i].isDefault()) {
								return false;
							}
						}
					}
				}
			}
			return true;
		}
		return false;
	}

	public String updateParam(JSONObject json) {
		// "_replace" is removed from the caller's JSON object before the loop so it is not
		// rejected as an unknown key; any value whose string equals DataUtil.TRUE selects replace
		// mode.
		Object replaceStr = json.remove("_replace");
		boolean replace = replaceStr != null && DataUtil.TRUE.equals(replaceStr.toString());
		// Keys are handled one at a time and the first error returns at once, so keys processed
		// earlier in the same call stay applied.
		for (Object obj : json.entrySet()) {
			Map.Entry kvp = (Map.Entry) obj;
			final String name = kvp.getKey().toString();
			if (name == null) return "NULL json name";
			if ("attrInfos".equals(name)) {
				if (!(kvp.getValue() instanceof JSONArray)) return "attrInfos attribute should be an array";
				if (replace) {
					// New entries are built in a separate list and copied into vsas only after all
					// of them parse, so a bad element leaves the existing list unchanged.
					ArrayList<VsaInfo> repl = new ArrayList<VsaInfo>();
					JSONArray infos = (JSONArray) kvp.getValue();
					for (int i = 0; i < infos.size(); i++) {
						VsaInfo info = new VsaInfo();
						// Copying isCriteria first matters because the VsaInfo overload rejects
						// criteriaOperator unless the entry is marked as a criteria.
						info.isCriteria = isCriteria;
						String err = null;
						try {
							err = updateParam(info, (JSONObject) infos.get(i));
						} catch (Exception ex) {
							err = ex.getMessage();
						}
						if (err != null) return "Invalid attrInfo[ " +i+ "]: " +err;
						repl.add(info);
					}
					vsas.clear();
					vsas.addAll(repl);					
				} else {
					JSONArray infos = (JSONArray) kvp.getValue();
					// Patch mode matches request elements to existing entries by position; null or
					// empty objects skip that entry, e.g. [{}, {"value":"x"}] changes only entry
					// 1.
					if (infos.size() > vsas.size()) return "Invalid override of attrInfos, too many in request, only " +vsas.size()+ " exist";
					for (int i=0; i < infos.size(); i++) {
						JSONObject info = (JSONObject) infos.get(i);
						if (info != null && !info.isEmpty()) {
							String err = null;
							try {
								err = updateParam((VsaInfo)vsas.get(i), (JSONObject) infos.get(i));
							} catch (Exception ex) {
								err = ex.getMessage();
							}
							if (err != null) return "Invalid attrInfo[ " +i+ "]: " +err;	
						}
					}
				}
			} else if (name.equalsIgnoreCase("variables")) {
				// Variable edits are refused unless isGeneric is already true on this object.
				if (!isGeneric) return "variables attribute only applies to Generic (GDI) AVP Parameters";
				if (!(kvp.getValue() instanceof JSONArray)) return "variables attribute should be an array";
				JSONArray varsEl = (JSONArray)kvp.getValue();
				if (replace) {
					// Replace mode needs all ten slots. Each slot is overwritten in place, so an
					// error at index 3 leaves slots 0 to 2 already replaced.
					if (varsEl.size() != MAX_VARIABLES) return "variables attribute should an array of " +MAX_VARIABLES+ " objects";
					for (int i=0; i < varsEl.size(); i++) {
						String err = null;
						try {
							variables[i] = new Variable();
							err = updateParam(variables[i],(JSONObject) varsEl.get(i));
						} catch (Exception ex) {
							err = ex.getMessage();
						}
						if (err != null) return "Invalid attrInfo[ " +i+ "]: " +err;
					}
				} else {
					// Shorter arrays patch only the leading slots; more than ten elements are
					// refused before any slot changes.
					if (varsEl.size() > variables.length) return "Invalid override of attrInfos, too many in request, only " +variables.length+ " exist";
					if (varsEl.size() > MAX_VARIABLES) return "variables array attribute should be " +MAX_VARIABLES+ " objects or less";
					for (int i=0; i < varsEl.size(); i++) {
						JSONObject info = (JSONObject) varsEl.get(i);
						if (info != null && !info.isEmpty()) {
							String err = null;
							try {
								// an unset slot stands for a default variable
								if (variables[i] == null) {
									variables[i] = new Variable();
								}
								err = updateParam(variables[i],(JSONObject) varsEl.get(i));
							} catch (Exception ex) {
								err = ex.getMessage();
							}
							if (err != null) return "Invalid variable[ " +i+ "]: " +err;	
						}
					}
				}
			} else if (name.equalsIgnoreCase("class")) {
				// A "class" key is accepted only when its value is "vsa" in any letter case, so
				// the key can be sent back unchanged.
				if (!"vsa".equalsIgnoreCase(JsonUtil.RetrieveJsonPathValue(json, name))) {
					return "class attribute cannot be changed";
				}
			} else {
				// Any other top-level key stops the update with this message.
				return "Unknown writeable Vsa attribute '" +name+ "'";
			}
		}
		return null;
	}

	/**
	 * Applies each key of one attrInfo object to the given entry and returns the first error
	 * message. Range and parse failures are thrown, and the instance updateParam turns them into
	 * messages.
	 */
	public static String updateParam(final VsaInfo vsa, final JSONObject json) throws Exception {
		for (Object obj : json.keySet()) {
			final String name = (String)obj;
			if (name == null) return "NULL json name";
			final String value = JsonUtil.RetrieveJsonPathValue(json, name);
			if (value == null) return "NULL value for '" +name+ "'";

			// The three actions map onto the override and remove flags; "append" clears both.
			if (name.equalsIgnoreCase("action")) {
				if ("append".equalsIgnoreCase(value)) {
					vsa.setOverride(false);
					vsa.setRemove(false);
				} else if ("override".equalsIgnoreCase(value)) {
					vsa.setOverride(true);
					vsa.setRemove(false);
				} else if ("remove".equalsIgnoreCase(value)) {
					vsa.setOverride(false);
					vsa.setRemove(true);
				} else {
					return "action, must be append, override, or remove";
				}
			} else if (name.equalsIgnoreCase("autoincrement")) {
				vsa.autoIncrement = JsonUtil.ParseBoolean(value);
			} else if (name.equalsIgnoreCase("code")) {
				try {
					vsa.type = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					return "type value must be integer";
				}
			} else if (name.equalsIgnoreCase("criteriaOperator")) {
				if (vsa.isCriteria) {
					// Operator codes are limited to 0 through 6.
					vsa.criteriaOperator = (int)JsonUtil.CheckRange("criteriaOperator", value, 0L, 6L);
				} else {
					return "criteriaOperator not supported unless a Criteria";
				}
			} else if (name.equalsIgnoreCase("format")) {
				vsa.format = (byte)(int)JsonUtil.CheckRange("format", value, 0L, 10L);
			} else if (name.equalsIgnoreCase("hashType")) {
				// Depends on the entry's current version, which the "type" key sets. If both keys
				// arrive in one object, the outcome depends on which key the JSON map yields
				// first.
				if (vsa.getVersion() == 0) {
					vsa.hashType = (int)JsonUtil.CheckRange("hashType", value, 0L, 2L);
				} else {
					return "hashType not supported unless a VSA";
				}
			} else if (name.equalsIgnoreCase("instanceFilter")) {
				try {
					if(value != null && value.length() > 0) {
						// The parse only validates; its result is discarded and the raw string is
						// stored. An empty string is stored without a check.
						VsaInfo.ParseInstanceFilter(value);
					}
				} catch (ValidationException e) {
					throw TclUtil.GenericException("instanceFilter " + e.getMessage());
				}
				vsa.instanceFilter = value;
			} else if (name.equalsIgnoreCase("mFlag")) {
				vsa.mFlag = DataUtil.TRUE.equals(value);
			} else if (name.equalsIgnoreCase("msgBitField")) {
				// The four bit-field keys fill banks 0 to 3; a non-numeric value throws
				// NumberFormatException to the caller.
				vsa.setBoolsFromLong(0, Long.parseLong(value));
			} else if (name.equalsIgnoreCase("msgBitField2")) {
				vsa.setBoolsFromLong(1, Long.parseLong(value));
			} else if (name.equalsIgnoreCase("msgBitField3")) {
				vsa.setBoolsFromLong(2, Long.parseLong(value));
			} else if (name.equalsIgnoreCase("msgBitField4")) {
				vsa.setBoolsFromLong(3, Long.parseLong(value));
			} else if (name.equalsIgnoreCase("name")) {
				vsa.typeName = value;
			} else if (name.equalsIgnoreCase("pFlag")) {
				vsa.pFlag = JsonUtil.ParseBoolean(value);
			} else if (name.equalsIgnoreCase("type")) {
				// "avp" sets version 1 and "vsa" sets version 0; the hashType and variable keys
				// depend on this value.
				if ("avp".equalsIgnoreCase(value)) {
					vsa.version = 1;
				} else if ("vsa".equalsIgnoreCase(value)) {
					vsa.version = 0;
				} else {
					return "type must be either AVP or VSA";
				}
			} else if (name.equalsIgnoreCase("value")) {
				vsa.value = value;
			} else if (name.equalsIgnoreCase("variable")) {
				// For non-AVP entries the key is accepted but ignored; asJson prints the variable
				// only when it is above 0.
				if (vsa.getVersion() == 1) {
					try {
						vsa.variable = (int)JsonUtil.CheckRange("variable", value, 0L, 10L);
					} catch (Exception e) {
						return "variable must be integer 0-10, matching variable index";
					}
				}
			} else if (name.equalsIgnoreCase("vendorId")) {
				try {
					vsa.vendorId = JsonUtil.ParseShort(value);
				} catch (Exception e) {
					return "vendorId must be short integer value";
				}
			} else {
				return "Unknown writeable attrInfo attribute '" +name+ "'";
			}
		}
		return null;
	}

	/**
	 * Same key-by-key pattern as the VsaInfo overload, applied to one variable slot.
	 */
	public static String updateParam(final Variable var, final JSONObject json) throws Exception {
		for (Object obj : json.keySet()) {
			final String name = (String)obj;
			if (name == null) return "NULL json name";
			final String value = JsonUtil.RetrieveJsonPathValue(json, name);
			if (value == null) return "NULL value for '" +name+ "'";
			if (name.equalsIgnoreCase("ansRcvdSave")) {
				var.ansRcvdSave = JsonUtil.ParseBoolean(value);
			} else if (name.equalsIgnoreCase("ansSentOp")) {
				// Operation names are stored as given; membership in OPS is tested only by
				// Variable.validate.
				var.ansSentAction = value;
			} else if (name.equalsIgnoreCase("ansSentOpArg")) {
				var.ansSentArg = value;
			} else if (name.equalsIgnoreCase("ansSentSave")) {
				var.ansSentSave = JsonUtil.ParseBoolean(value);
			} else if (name.equalsIgnoreCase("initialValue")) {
				var.initialValue = value;
				if (value.length() > Variable.MAX_SIZE) {
					return "initialValue must be "+Variable.MAX_SIZE+" characters or less";
				}
			} else if (name.equalsIgnoreCase("maxSize")) {
				// The 0–128 bound matches Variable.MAX_SIZE.
				var.maxSize = (int) JsonUtil.CheckRange("maxSize", value, 0L, 128L);
			} else if (name.equalsIgnoreCase("reqRcvdSave")) {
				var.reqRcvdSave = JsonUtil.ParseBoolean(value);
			} else if (name.equalsIgnoreCase("reqSentOp")) {
				var.reqSentAction = value;
			} else if (name.equalsIgnoreCase("reqSentOpArg")) {
				var.reqSentArg = value;
			} else if (name.equalsIgnoreCase("reqSentSave")) {
				var.reqSentSave = JsonUtil.ParseBoolean(value);
			} else {
				return "Unknown writeable variable attribute '" +name+ "'";
			}
		}
		return null;
	}

	/**
	 * Appends the object body without its outer braces, starting and ending with a newline, so the
	 * caller wraps it. The attribute names mirror those the updateParam overloads accept.
	 */
	public void asJson(final StringBuilder sb, final String indent) {
		sb.append("\n");
		JsonUtil.Print(sb, indent, "class", "Vsa");
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "isCriteria", isCriteria);
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "isGeneric", isGeneric);
		sb.append(",\n");
		JsonUtil.Print(sb, indent, "protocol", JsonUtil.Escape(protocol));
		sb.append(",\n" +indent+ "\"attrInfos\": [");
		// The flag puts a comma before every array element except the first.
		boolean tog1 = false;
		final String indent1 = indent + "  ";
		final String indent2 = indent + "    ";
		for (VsaInfo vsa: (ArrayList<VsaInfo>) vsas) {
			if (tog1) sb.append(",");
			tog1 = true;
			sb.append("\n" +indent1+ "{\n");
			JsonUtil.Print(sb, indent2, "action", vsa.getAction());
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "autoIncrement", vsa.isAutoIncrement());
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "code", vsa.type);
			sb.append(",\n");
			// criteriaOperator and hashType are printed only for entries where updates to them are
			// allowed.
			if (vsa.isCriteria) {
				JsonUtil.Print(sb, indent2, "criteriaOperator", vsa.getOperator());
				sb.append(",\n");
			}
			JsonUtil.Print(sb, indent2, "format", vsa.getFormat());
			sb.append(",\n");
			if (vsa.getVersion() == 0) {
				JsonUtil.Print(sb, indent2, "hashType", vsa.getHashType());
				sb.append(",\n");
			}
			if (vsa.getInstanceFilter() != null) {
				JsonUtil.Print(sb, indent2, "instanceFilter", JsonUtil.Escape(vsa.instanceFilter));
				sb.append(",\n");
			}
			JsonUtil.Print(sb, indent2, "mFlag", vsa.isMFlag());
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "msgBitField", vsa.getBoolsAsLong());
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "msgBitField2", vsa.getBoolsAsLong(1));
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "msgBitField3", vsa.getBoolsAsLong(2));
			// Bank 3 is printed only when positive, so the comma that follows serves whichever bit
			// field was printed last.
			if (vsa.getBoolsAsLong(3) > 0) {
				sb.append(",\n");
				JsonUtil.Print(sb, indent2, "msgBitField4", vsa.getBoolsAsLong(3));
			}
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "name", JsonUtil.Escape(vsa.getTypeName()));
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "pFlag", vsa.isPFlag());
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "type", vsa.getVersionString());
			sb.append(",\n");
			JsonUtil.Print(sb, indent2, "value", JsonUtil.Escape(vsa.getValue()));
			sb.append(",\n");
			if (vsa.getVersion() == 1 && vsa.getVariable() > 0) {
				JsonUtil.Print(sb, indent2, "variable", vsa.getVariable());
				sb.append(",\n");
			}
			JsonUtil.Print(sb, indent2, "vendorId", vsa.getVendorId());
			sb.append("\n" +indent1+ "}");

		}
		sb.append("\n" +indent+ "]");

		if (isGeneric) {
			tog1 = false;
			sb.append(",\n" +indent+ "\"variables\": [");
			for (Variable v: variables) {
				if (tog1) sb.append(",");
				tog1 = true;
				sb.append("\n" +indent1+ "{\n");
				// A null slot is printed as an empty object, which patch mode skips if it is sent
				// back.
				if (v != null) {
					JsonUtil.Print(sb, indent2, "ansRcvdSave", v.ansRcvdSave);
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "ansSentOp", v.ansSentAction);
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "ansSentOpArg", JsonUtil.Escape(v.ansSentArg));
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "ansSentSave", v.ansSentSave);
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "initialValue", JsonUtil.Escape(v.initialValue));
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "maxSize", v.maxSize);
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "reqRcvdSave", v.reqRcvdSave);
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "reqSentOp", v.reqSentAction);
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "reqSentOpArg", JsonUtil.Escape(v.reqSentArg));
					sb.append(",\n");
					JsonUtil.Print(sb, indent2, "reqSentSave", v.reqSentSave);
				}
				sb.append("\n" +indent1+ "}");
			}
			sb.append("\n" +indent+ "]");
		}

		sb.append("\n");
	}

	/**
	 * Each setter binds one top-level key and its value type to a field of P_VSA; updateVw2 runs
	 * them in this order.
	 */
	private final static JsonUtil.JsonSetter[] JSON_SETTER = new JsonUtil.JsonSetter[] {
		new JsonUtil.JsonSetter<P_VSA>("isCriteria", JsonUtil.JsonSetter.Type.BOOLEAN) {
			@Override
			public void update(P_VSA me, Boolean val) { me.isCriteria = val; }
		},
		new JsonUtil.JsonSetter<P_VSA>("isGeneric", JsonUtil.JsonSetter.Type.BOOLEAN) {
			@Override
			public void update(P_VSA me, Boolean val) { me.isGeneric = val; }
		},
		new JsonUtil.JsonSetter<P_VSA>("protocol", JsonUtil.JsonSetter.Type.STRING) {
			@Override
			public void update(P_VSA me, String val) { me.protocol = val; }
		}
	};

	/**
	 * Stops at the first setter that returns an error, leaving earlier setters applied.
	 */
	public String updateVw2(final JSONObject json) {
		for (final JsonUtil.JsonSetter setter : JSON_SETTER) {
			final String err = setter.update(this, json);
			if (err != null) return err;
		}
		return null;
	}

	/**
	 * Carries an index and passes "AttrInfo" to the base class.
	 */
	public static class VsaAvp extends TclAccessBase {
		public int index;
		public VsaAvp() {
			super("AttrInfo");
		}
	}
	/**
	 * Per-slot variable settings; field initialisers define the default state that isDefault
	 * compares against.
	 */
	public static class Variable {
		public static final int MAX_SIZE = 128;
		public static final int DEFAULT_MAX_SIZE = 8;
		public static final String OP_NONE = "none";
		public static final String OP_INCR = "inc";
		public static final String OP_DEC = "dec";
		public static final String OP_REGEX = "regsub";
		public static final String[] OPS = new String[] { OP_NONE, OP_INCR, OP_DEC, OP_REGEX};
		public int index;
		public String initialValue = "";
		public int maxSize = DEFAULT_MAX_SIZE;
		public String reqSentAction = OP_NONE;
		public String reqSentArg = "";
		public boolean reqSentSave = false;
		public boolean reqRcvdSave = false;
		public String ansSentAction = OP_NONE;
		public String ansSentArg = "";
		public boolean ansSentSave = false;
		public boolean ansRcvdSave = false;
		/**
		 * Built from the field initialisers alone, so it is the reference for isDefault.
		 */
		private final static Variable DEFAULT_VALUE = new Variable();
		@Override
		public boolean equals(Object o) {
			// Forwards to the typed overload, which also handles a null argument.
			if (o instanceof Variable) return this.equals((Variable)o);
			return false;
		}
		public boolean equals(Variable p) {
			// A null argument counts as equal only to a default variable, matching how P_VSA
			// treats empty slots. index is not compared.
			if (p == null) return isDefault();
			if (!this.initialValue.equals(p.initialValue)) return false;
			if (this.maxSize != p.maxSize) return false;
			if (!this.reqSentAction.equals(p.reqSentAction)) return false;
			if (this.reqSentSave != p.reqSentSave) return false;
			if (!this.reqSentArg.equals(p.reqSentArg)) return false;
			if (this.reqRcvdSave != p.reqRcvdSave) return false;
			if (!this.ansSentAction.equals(p.ansSentAction)) return false;
			if (this.ansSentSave != p.ansSentSave) return false;
			if (!this.ansSentArg.equals(p.ansSentArg)) return false;
			if (this.ansRcvdSave != p.ansRcvdSave) return false;
			return true;
		}
		public boolean isDefault() {
			return DEFAULT_VALUE.equals(this);
		}
		/**
		 * Checks in order and returns the first failure. Example: reqSentAction "inc" with
		 * reqSentArg "" passes the OPS check but fails with "Invalid Requests On Send Argument".
		 */
		public String validate() {
			if (initialValue == null || initialValue.length() > MAX_SIZE) {
				return "Initial value must be 0 to "+MAX_SIZE+" characters";
			} else if (maxSize < 0 || MAX_SIZE < maxSize) {
				return Strings.GTEandLTE("Max Size (bytes)", "0", MAX_SIZE+"");
			} else if (!Strings.Contains(OPS, reqSentAction)) {
				return "Requests On Send Action must be 'none', 'inc', 'dec', or 'regsub'";
			} else if (!OP_NONE.equals(reqSentAction) && reqSentArg.length() == 0) {
				return "Invalid Requests On Send Argument";
			} else if (!Strings.Contains(OPS, ansSentAction)) {
				return "Answers On Send Action must be 'none', 'inc', 'dec', or 'regsub'";
			} else if (!OP_NONE.equals(ansSentAction) && ansSentArg.length() == 0) {
				return "Invalid Answers On Send Argument";
			}
			return null;
		}
	}
}
