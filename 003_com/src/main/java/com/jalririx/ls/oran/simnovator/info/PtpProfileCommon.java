/*
 * Describes network interfaces and PTP settings as data classes, each with copying, value equality
 * and id-keyed JSON reading and writing. writeJson emits numeric field ids through FieldIdWriter.
 * readJson dispatches on ids from FieldIdReader in any order and skips ids it does not know. Nic
 * owns an ordered list of InterfaceInfo entries and deep-copies them, and InterfaceInfo takes its
 * capacity and vf defaults from the shared constants. The exclusion strategy lets a Gson instance
 * built with it leave those two InterfaceInfo fields out of reflective serialization.
 */
package com.jalririx.ls.oran.simnovator.info;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import optimized.json.support.FieldIdReader;
import optimized.json.support.FieldIdWriter;
import optimized.json.support.TypeAdapterLookup;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PtpProfileCommon {


    /**
     * Defaults applied by InterfaceInfo(String); the no-argument constructor leaves both fields at
     * 0.
     */
    public static final int INTERFACE_INFO_VF = 1;
    public static final int INTERFACE_INFO_CAPCITY = 25;
    /**
     * Matches by declaring class and field name, so renaming capacity or vf in InterfaceInfo stops
     * the exclusion, and same-named fields in other classes are unaffected. The writeJson methods
     * here write the fields themselves and do not consult this strategy.
     */
    public static final ExclusionStrategy INTERFACE_INFO_CLAZZ_GSON_EXCLUSION_STRATEGY = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // No class is skipped as a whole; only the two fields below.
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            if (f.getDeclaringClass() == InterfaceInfo.class) {
                if ("capacity".equals(f.getName()) || "vf".equals(f.getName())) {
                    return true;
                }
            }
            return false;
        }
    };

    public static class Nic{
        public List<InterfaceInfo> interfaces;
        
        /**
         * interfaces must already be non-null, and the no-argument constructor leaves it null, so
         * a list has to be assigned first. The new entry gets capacity 25 and vf 1.
         */
        public void addName(String name){
        	InterfaceInfo interfaceInfo = new InterfaceInfo(name);
        	interfaces.add(interfaceInfo);
        }
        
        @Override
        public boolean equals(Object object) {
        	if (!(object instanceof Nic)) {
        		return false;
        	}
        	Nic otherNic = (Nic) object;
        	if (interfaces.size() != otherNic.interfaces.size()) {
        		return false;
        	}
        	for (int i = 0; i < interfaces.size(); i++) {
        		if (!interfaces.get(i).equals(otherNic.interfaces.get(i))) {
        			return false;
        		}
        	}
        	return true;
        }

        public Nic(Nic other) {
        	copyFrom(other);
        }

        /**
         * Fresh list and fresh InterfaceInfo copies, so editing an entry here never reaches other.
         * other.interfaces must be non-null for the loop.
         */
        public void copyFrom(Nic other) {
        	interfaces = new ArrayList<InterfaceInfo>();
        	for (InterfaceInfo interfaceInfo : other.interfaces) {
        		interfaces.add(new InterfaceInfo(interfaceInfo));
        	}
        }

        public final void writeJson(Gson a_gso, JsonWriter a_out, FieldIdWriter a_fwr) {
        	try {
        		a_out.beginObject();
        		FieldIdWriter fwr = a_fwr;
        		JsonWriter out = a_out;
        		Gson gso = a_gso;
        		Nic self = Nic.this;
        		// no field ever refers back to this object, so the field is always written
        		if (Nic.this != (Object) self.interfaces) {
        			fwr.writeFieldId(out, 320);
        			TypeAdapterLookup.adapterFor(gso, new InterfaceInfoListTypeToken(), self.interfaces).write(out, self.interfaces);
        		}
        		a_out.endObject();
        	} catch (Throwable undeclared) {
        		throw rethrow(undeclared);
        	}
        }

        public Nic() {
        }

        public final void readJson(Gson a_gso, JsonReader a_in, FieldIdReader a_fre) {
        	try {
        		a_in.beginObject();
        		while (a_in.hasNext()) {
        			int fieldNum = a_fre.readFieldId(a_in);
        			Gson gso = a_gso;
        			Nic self = Nic.this;
        			boolean hasValue = a_in.peek() != JsonToken.NULL;
        			switch (fieldNum) {
        			case 320:
        				if (hasValue) {
        					// A JSON null leaves interfaces null, so a list must be assigned
        					// before addName is used.
        					self.interfaces = gso.getAdapter(new InterfaceInfoListTypeToken()).read(a_in);
        				} else {
        					self.interfaces = null;
        					a_in.nextNull();
        				}
        				break;
        			default:
        				a_in.skipValue();
        				break;
        			}
        		}
        		a_in.endObject();
        	} catch (Throwable undeclared) {
        		throw rethrow(undeclared);
        	}
        }

        // rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        	throw (T) thrown;
        }
    }

    public static class InterfaceInfo{
        public int capacity;

        public String name;

        public int vf;

		/**
		 * Example: new InterfaceInfo("eth0") gives capacity 25, name eth0 and vf 1.
		 */
		public InterfaceInfo(String name) {
			capacity = INTERFACE_INFO_CAPCITY;
			this.name = name;
			vf = INTERFACE_INFO_VF;
		}

		@Override
		public boolean equals(Object object) {
			if (!(object instanceof InterfaceInfo)) {
				return false;
			}
			InterfaceInfo otherInterfaceInfo = (InterfaceInfo)object;
			// The ints are boxed and compared by value. A null name matches only another null
			// name.
			return Objects.equals(this.capacity, otherInterfaceInfo.capacity)
					&& Objects.equals(this.name, otherInterfaceInfo.name)
					&& Objects.equals(this.vf, otherInterfaceInfo.vf);
		}

		public InterfaceInfo(InterfaceInfo other) {
			copyFrom(other);
		}

		/**
		 * Every field is an int or an immutable String, so copying the values gives an independent
		 * entry.
		 */
		public void copyFrom(InterfaceInfo other) {
			capacity = other.capacity;
			name = other.name;
			vf = other.vf;
		}

		public final void writeJson(Gson a_gso, JsonWriter a_out, FieldIdWriter a_fwr) {
			try {
				a_out.beginObject();
				FieldIdWriter fwr = a_fwr;
				JsonWriter out = a_out;
				InterfaceInfo self = InterfaceInfo.this;
				// capacity and vf are primitives and are always written; the exclusion strategy
				// above plays no part here.
				fwr.writeFieldId(out, 367);
				out.value(Integer.valueOf(self.capacity));
				// no field ever refers back to this object, so the field is always written
				if (InterfaceInfo.this != (Object) self.name) {
					fwr.writeFieldId(out, 304);
					out.value(self.name);
				}
				fwr.writeFieldId(out, 301);
				out.value(Integer.valueOf(self.vf));
				a_out.endObject();
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		public InterfaceInfo() {
		}

		public final void readJson(Gson a_gso, JsonReader a_in, FieldIdReader a_fre) {
			try {
				a_in.beginObject();
				while (a_in.hasNext()) {
					int fieldNum = a_fre.readFieldId(a_in);
					InterfaceInfo self = InterfaceInfo.this;
					boolean hasValue = a_in.peek() != JsonToken.NULL;
					// The cases need not follow the write order, because each loop pass handles
					// whichever id comes next.
					switch (fieldNum) {
					case 301:
						if (hasValue) {
							try {
								// nextInt accepts a number, or a numeric string, that fits an int.
								// A value such as 1.5 or "abc" raises NumberFormatException, which
								// becomes JsonSyntaxException so callers see a Gson parse error.
								self.vf = a_in.nextInt();
							} catch (NumberFormatException e) {
								throw new JsonSyntaxException(e);
							}
						} else {
							// Null keeps the current vf: 1 after the name constructor, 0 after the
							// no-argument one.
							a_in.nextNull();
						}
						break;
					case 304:
						if (hasValue) {
							if (a_in.peek() != JsonToken.BOOLEAN)
								self.name = a_in.nextString();
							else
								self.name = Boolean.toString(a_in.nextBoolean());
						} else {
							self.name = null;
							a_in.nextNull();
						}
						break;
					case 367:
						if (hasValue) {
							try {
								self.capacity = a_in.nextInt();
							} catch (NumberFormatException e) {
								throw new JsonSyntaxException(e);
							}
						} else {
							// Null keeps the current capacity: 25 after the name constructor, 0
							// after the no-argument one.
							a_in.nextNull();
						}
						break;
					default:
						a_in.skipValue();
						break;
					}
				}
				a_in.endObject();
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		// rethrows checked exceptions without declaring them
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}
    }

    /**
     * Has no defaults: strings start null and domain_number starts at 0 until set or read.
     */
    public static class PtpConfig{
        public String dest_ip;

        public String dest_mac;

        public int domain_number;

        public String interface_name;

        public String profile;

        public String topology;

		@Override
		public boolean equals(Object object) {
			if (!(object instanceof PtpConfig)) {
				return false;
			}
			PtpConfig otherPtpConfig = (PtpConfig) object;
			// All six fields must match; each null string matches only null.
			return Objects.equals(this.dest_ip, otherPtpConfig.dest_ip)
					&& Objects.equals(this.dest_mac, otherPtpConfig.dest_mac)
					&& Objects.equals(this.domain_number, otherPtpConfig.domain_number)
					&& Objects.equals(this.interface_name, otherPtpConfig.interface_name)
					&& Objects.equals(this.profile, otherPtpConfig.profile)
					&& Objects.equals(this.topology, otherPtpConfig.topology);
		}

		public PtpConfig() {
		}

		public PtpConfig(PtpConfig other) {
			copyFrom(other);
		}

		/**
		 * Strings and an int only, so copying them gives an independent PtpConfig.
		 */
		public void copyFrom(PtpConfig other) {
			dest_ip = other.dest_ip;
			dest_mac = other.dest_mac;
			domain_number = other.domain_number;
			interface_name = other.interface_name;
			profile = other.profile;
			topology = other.topology;
		}

		public final void writeJson(Gson a_gso, JsonWriter a_out, FieldIdWriter a_fwr) {
			try {
				a_out.beginObject();
				FieldIdWriter fwr = a_fwr;
				JsonWriter out = a_out;
				PtpConfig self = PtpConfig.this;
				// no field ever refers back to this object, so every field is written
				if (PtpConfig.this != (Object) self.dest_ip) {
					fwr.writeFieldId(out, 356);
					out.value(self.dest_ip);
				}
				if (PtpConfig.this != (Object) self.dest_mac) {
					fwr.writeFieldId(out, 404);
					out.value(self.dest_mac);
				}
				// domain_number is primitive, so it is always written, between dest_mac and
				// interface_name.
				fwr.writeFieldId(out, 241);
				out.value(Integer.valueOf(self.domain_number));
				if (PtpConfig.this != (Object) self.interface_name) {
					fwr.writeFieldId(out, 412);
					out.value(self.interface_name);
				}
				if (PtpConfig.this != (Object) self.profile) {
					fwr.writeFieldId(out, 19);
					out.value(self.profile);
				}
				if (PtpConfig.this != (Object) self.topology) {
					fwr.writeFieldId(out, 131);
					out.value(self.topology);
				}
				a_out.endObject();
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		public final void readJson(Gson a_gso, JsonReader a_in, FieldIdReader a_fre) {
			try {
				a_in.beginObject();
				while (a_in.hasNext()) {
					int fieldNum = a_fre.readFieldId(a_in);
					PtpConfig self = PtpConfig.this;
					boolean hasValue = a_in.peek() != JsonToken.NULL;
					switch (fieldNum) {
					case 19:
						// Like the other string fields, profile takes a JSON boolean as "true" or
						// "false".
						if (hasValue) {
							if (a_in.peek() != JsonToken.BOOLEAN)
								self.profile = a_in.nextString();
							else
								self.profile = Boolean.toString(a_in.nextBoolean());
						} else {
							self.profile = null;
							a_in.nextNull();
						}
						break;
					case 131:
						if (hasValue) {
							if (a_in.peek() != JsonToken.BOOLEAN)
								self.topology = a_in.nextString();
							else
								self.topology = Boolean.toString(a_in.nextBoolean());
						} else {
							self.topology = null;
							a_in.nextNull();
						}
						break;
					case 241:
						if (hasValue) {
							try {
								self.domain_number = a_in.nextInt();
							} catch (NumberFormatException e) {
								throw new JsonSyntaxException(e);
							}
						} else {
							// Null keeps the current domain_number, 0 for a fresh PtpConfig.
							a_in.nextNull();
						}
						break;
					case 356:
						if (hasValue) {
							if (a_in.peek() != JsonToken.BOOLEAN)
								self.dest_ip = a_in.nextString();
							else
								self.dest_ip = Boolean.toString(a_in.nextBoolean());
						} else {
							self.dest_ip = null;
							a_in.nextNull();
						}
						break;
					case 404:
						if (hasValue) {
							if (a_in.peek() != JsonToken.BOOLEAN)
								self.dest_mac = a_in.nextString();
							else
								self.dest_mac = Boolean.toString(a_in.nextBoolean());
						} else {
							self.dest_mac = null;
							a_in.nextNull();
						}
						break;
					case 412:
						if (hasValue) {
							if (a_in.peek() != JsonToken.BOOLEAN)
								self.interface_name = a_in.nextString();
							else
								self.interface_name = Boolean.toString(a_in.nextBoolean());
						} else {
							self.interface_name = null;
							a_in.nextNull();
						}
						break;
					default:
						// Ids with no case are skipped whole, so extra fields in the input do not
						// stop reading.
						a_in.skipValue();
						break;
					}
				}
				a_in.endObject();
			} catch (Throwable undeclared) {
				throw rethrow(undeclared);
			}
		}

		// rethrows checked exceptions without declaring them
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			// Same undeclared rethrow as in Nic and InterfaceInfo: the original Throwable leaves
			// unchanged.
			throw (T) thrown;
		}
    }

    // gson types of the generic fields read and written above
    static class InterfaceInfoListTypeToken extends com.google.gson.reflect.TypeToken<List<InterfaceInfo>> {}
}
