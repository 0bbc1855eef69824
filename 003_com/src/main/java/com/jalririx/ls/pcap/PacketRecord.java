/*
 * Holds one captured packet's addresses, ports, protocol, ordering, timing, size, preview text and
 * direction as package-visible fields with non-null defaults. copy builds a new record field by
 * field, clone returns that copy, and toString formats a multi-line summary of the addressing,
 * index, time and size.
 */
package com.jalririx.ls.pcap;

//packet of data containing relevant tcp/ip information
public final class PacketRecord {
    int index = 0;
    String sourceIp = "";
    String destIp = "";
    String protocol = "";
    String sourcePorts = "";
    String destPorts = "";
    int number = 0;
    String time = "";
    String preview = "";
    int size = 0;
    int reassemblyCount = 0;
    /**
     * Stays NotSet until code in the package assigns Client or Server.
     */
    Direction direction = Direction.NotSet;

    public enum Direction {
        NotSet, Client, Server
    }

    /**
     * The String fields and the enum are immutable, so sharing their references still lets the
     * copy's fields change without touching this record.
     */
    public final PacketRecord copy() {
        PacketRecord pr = new PacketRecord();
        pr.sourcePorts = sourcePorts;
        pr.destPorts = destPorts;
        pr.protocol = protocol;
        pr.sourceIp = sourceIp;
        pr.destIp = destIp;
        pr.index = index;
        pr.number = number;
        pr.time = time;
        pr.size = size;
        pr.reassemblyCount = reassemblyCount;
        pr.direction = direction;
        pr.preview = preview;
        return pr;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Delegates to copy() instead of Object.clone, so this never throws
        // CloneNotSupportedException even though the class does not implement Cloneable.
        return this.copy();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("PORT NUMBERS\n");
        sb.append(sourcePorts + "\n");
        sb.append(destPorts);
        sb.append("PROTOCOL\n");
        sb.append(protocol + "\n");
        sb.append("IP ADDRESS\n");
        sb.append("Source IP: " + sourceIp + "\n");
        sb.append("Dest IP: " + destIp + "\n");
        sb.append("INDEX: " + index + "\n");
        sb.append("TIME: " + time + "\n");
        sb.append("SIZE: " + size + "\n");
        return sb.toString();
    }

}
