package com.minobex.sp.comm.xml.system;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.kafka.clients.CommonClientConfigs;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.config.SaslConfigs;
import org.apache.kafka.common.config.SslConfigs;

/**
 * The TAS's Kafka producer settings and the topics it sends to (an empty topic sends nothing),
 * stored as flat key/value entries under the "kafka." prefix.
 */
public final class KafkaConfigInfo
{
    public static final String KAFKA_PREFIX = "kafka.";
    /** How test sessions send live measurement updates by default: every update, none, or a summary every measThrot seconds. */
    public static final String[] MEAS_THROTTLE_TYPES = {"On", "Off", "Throttled"};
    /** The Kafka producer's settings. */
    public static final Set<String> CONFIGSET = ProducerConfig.configNames();
    /** The producer settings that have their own fields here. */
    public static final Set<String> PREDEFINED = Set.of(CommonClientConfigs.BOOTSTRAP_SERVERS_CONFIG, CommonClientConfigs.CLIENT_ID_CONFIG,
        CommonClientConfigs.SECURITY_PROTOCOL_CONFIG, SaslConfigs.SASL_MECHANISM, SaslConfigs.SASL_JAAS_CONFIG, SslConfigs.SSL_KEY_PASSWORD_CONFIG,
        SslConfigs.SSL_TRUSTSTORE_LOCATION_CONFIG, SslConfigs.SSL_TRUSTSTORE_PASSWORD_CONFIG, SslConfigs.SSL_TRUSTSTORE_TYPE_CONFIG,
        SslConfigs.SSL_KEYSTORE_LOCATION_CONFIG, SslConfigs.SSL_KEYSTORE_PASSWORD_CONFIG, SslConfigs.SSL_KEYSTORE_TYPE_CONFIG);
    private static final Pattern TOPIC = Pattern.compile("[a-zA-Z0-9._-]{1,249}");
    private static final Pattern SERVER = Pattern.compile("[^\\s,]+:\\d{1,5}");

    public boolean enabled = false;
    public boolean cloudEventsHeadersEnabled = false;
    public String servers = "";
    public String clientId = "";
    /** Index of PLAINTEXT, SSL, SASL_PLAINTEXT, SASL_SSL. */
    public int securityProtocol = 0;
    /** Index of PLAIN, SCRAM-SHA-256, SCRAM-SHA-512, GSSAPI, OAUTHBEARER. */
    public int saslMechanism = 0;
    public String saslJaasConfig = "";
    public String keyPassword = "";
    public String truststore = "";
    public String truststorePassword = "";
    public String keystore = "";
    public String keystorePassword = "";
    /** More producer settings, key=value lines. */
    public String otherConfigs = "";
    public String topicSys = "";
    public String topicRtLogs = "";
    public String topicTests = "";
    public String topicTestConfig = "";
    public String topicMeas = "";
    public String measThrotType = MEAS_THROTTLE_TYPES[0];
    public int measThrot = 300;
    public String topicProcs = "";
    public String topicCrits = "";
    public String topicTextFiles = "";
    public String topicBinFiles = "";

    /** A Kafka topic name: 1 to 249 letters, digits, '.', '_' or '-', and not "." or "..". */
    public static boolean ValidateTopic(String topic)
    {
        return topic != null && TOPIC.matcher(topic).matches() && !topic.equals(".") && !topic.equals("..");
    }

    /** Null when the producer settings are valid, else the error to show. */
    public String validate()
    {
        if (servers == null || servers.trim().isEmpty())
        {
            return "bootstrap.servers is required";
        }
        for (String s : servers.split(","))
        {
            if (!SERVER.matcher(s.trim()).matches())
            {
                return "bootstrap.servers must be host:port, separated by commas: " + s.trim();
            }
        }
        if ((securityProtocol == 2 || securityProtocol == 3) && (saslJaasConfig == null || saslJaasConfig.trim().isEmpty()))
        {
            return "sasl.jaas.config is required for SASL";
        }
        if ("Throttled".equals(measThrotType) && measThrot < 1)
        {
            return "Throttling Interval must be at least 1 s";
        }
        return null;
    }

    /** The key=value lines as properties; null when they can't be read. */
    public Properties parsePropertiesString(String text)
    {
        Properties p = new Properties();
        try
        {
            p.load(new StringReader(text));
            return p;
        }
        catch (IOException | IllegalArgumentException e)
        {
            return null;
        }
    }

    private Map<String, String> values()
    {
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("en", enabled ? "t" : "f");
        m.put("cloudEvents", cloudEventsHeadersEnabled ? "t" : "f");
        m.put("servers", servers);
        m.put("clientId", clientId);
        m.put("securityProtocol", String.valueOf(securityProtocol));
        m.put("saslMechanism", String.valueOf(saslMechanism));
        m.put("saslJaas", saslJaasConfig);
        m.put("keyPwd", keyPassword);
        m.put("truststore", truststore);
        m.put("truststorePwd", truststorePassword);
        m.put("keystore", keystore);
        m.put("keystorePwd", keystorePassword);
        m.put("other", otherConfigs);
        m.put("topic.sys", topicSys);
        m.put("topic.rtLogs", topicRtLogs);
        m.put("topic.tests", topicTests);
        m.put("topic.testConfig", topicTestConfig);
        m.put("topic.meas", topicMeas);
        m.put("measThrotType", measThrotType);
        m.put("measThrot", String.valueOf(measThrot));
        m.put("topic.procs", topicProcs);
        m.put("topic.crits", topicCrits);
        m.put("topic.textFiles", topicTextFiles);
        m.put("topic.binFiles", topicBinFiles);
        return m;
    }

    public NameValue[] getConfig()
    {
        Map<String, String> m = values();
        NameValue[] c = new NameValue[m.size()];
        int i = 0;
        for (Map.Entry<String, String> e : m.entrySet())
        {
            c[i++] = new ConfigEntry(KAFKA_PREFIX + e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return c;
    }

    /** Takes the entries with the "kafka." prefix; the settings missing there keep their values. */
    public void update(NameValue[] entries)
    {
        Map<String, String> m = values();
        for (NameValue e : entries)
        {
            if (e.getKey().startsWith(KAFKA_PREFIX) && m.containsKey(e.getKey().substring(KAFKA_PREFIX.length())))
            {
                m.put(e.getKey().substring(KAFKA_PREFIX.length()), e.getValue());
            }
        }
        enabled = "t".equals(m.get("en"));
        cloudEventsHeadersEnabled = "t".equals(m.get("cloudEvents"));
        servers = m.get("servers");
        clientId = m.get("clientId");
        securityProtocol = number(m.get("securityProtocol"), securityProtocol);
        saslMechanism = number(m.get("saslMechanism"), saslMechanism);
        saslJaasConfig = m.get("saslJaas");
        keyPassword = m.get("keyPwd");
        truststore = m.get("truststore");
        truststorePassword = m.get("truststorePwd");
        keystore = m.get("keystore");
        keystorePassword = m.get("keystorePwd");
        otherConfigs = m.get("other");
        topicSys = m.get("topic.sys");
        topicRtLogs = m.get("topic.rtLogs");
        topicTests = m.get("topic.tests");
        topicTestConfig = m.get("topic.testConfig");
        topicMeas = m.get("topic.meas");
        measThrotType = m.get("measThrotType");
        measThrot = number(m.get("measThrot"), measThrot);
        topicProcs = m.get("topic.procs");
        topicCrits = m.get("topic.crits");
        topicTextFiles = m.get("topic.textFiles");
        topicBinFiles = m.get("topic.binFiles");
    }

    private static int number(String s, int dflt)
    {
        try
        {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return dflt;
        }
    }
}
