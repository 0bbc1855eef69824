package optimized.json.support;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes a field's JSON name from the numeric field id that the O-RAN info classes
 * (com.jalririx.ls.oran.simnovator.info) pass to their writeFields/toJson methods.
 * The id table is the one their readFields switches use: id = the case label, name = the field.
 */
public class FieldIdWriter
{
    static final String[] NAMES = new String[428];

    static
    {
        String table =
        "1=dl_rx_count 4=payloadLength 7=rsrp 8=destinationMac 11=loggingProfileName 12=emm_state "
        + "13=protectionScheme 14=powerMin 15=scs 18=previousLogs 19=profile 20=starting_imsi 23=handover_in "
        + "31=channelSim 35=t1aUlcp 40=mobilityConfig 41=bw 45=t1aDlup 46=t2aDlcp 47=servingCell "
        + "49=routingIndicator 51=defaultApn 55=imeisv 58=ssbScs 59=portRange 60=mncDigits 61=dl 63=seq_id_err "
        + "64=txGain 65=publicKeyId 67=c_plane_dl 70=globalTimingAdvance 71=numberOfPackets 72=startingSUPI "
        + "73=powerControl 74=antennas 75=ta3125kHz 76=dataType 80=success 85=preambleIndex 86=ueCategory "
        + "88=tcpAdvDl 90=next_imsi 93=duration 98=serverIpAddress 99=ueCat_dl 100=length 101=pdcchDecodeOpt "
        + "102=ul_sched_users_avg 104=precondition 105=message 107=fadingProfile 108=schedule 112=eaxc_id "
        + "113=realm 117=dropped 119=publicKey 120=securityContext 122=ul_pps 123=rrc_state 124=prach "
        + "129=algorithm 130=ul_bitrate 131=topology 133=ueCount 138=sec_type 140=sync_status 141=interval "
        + "145=telephoneNumber 148=countryCode 151=fronthaul 154=product 158=oru_count 160=antennaType "
        + "163=timeStamp 171=rnti 174=referencePower 175=t12 178=AMF 179=mcs 180=settings 183=dl_mcs "
        + "185=ipAddress 187=nextSUPI 188=sessionDuration 190=codec 191=unit 193=cqi 194=position 196=apnName "
        + "197=sqn 198=total 199=t34 200=on_time 204=antenna_ul 205=direction 206=op 207=handover "
        + "211=packetSize 213=master 214=sourceMac 215=dataDirection 216=attachType 219=sharedKey 221=ssb "
        + "224=nic 226=pmi 228=dl_err_count 229=syncId 230=ue_list 231=password 233=stats 237=band "
        + "238=powerCurrent 241=domain_number 244=interSessionGap 247=cPlane 248=ul_mcs 252=ri 254=mobility "
        + "255=ru 256=imsi 262=bler 263=mtuSize 265=bandwidth 266=ratType 267=ul_retx_count 270=handover_out "
        + "274=sectionType1 275=ru_list 276=c_plane_ul 278=resLength 281=bitrate 283=dl_sched_users_avg "
        + "285=loopCount 286=late 290=ul 291=throughput 292=cell_id 293=userPlaneConfig 295=ul_tx_count 296=opc "
        + "297=uPlane 298=registrationExpiry 299=duplicate 301=vf 302=dl_bitrate 303=dl_retx_count 304=name "
        + "305=pduSNSSAISst 306=ruCategory 307=t2aDlup 309=pdcchDecodeOptThreshold 310=ta4125kHz 311=pdnType "
        + "312=dl_earfcn 313=distance 314=speed 316=noiseSpectralDensity 317=early 320=interfaces 321=t2aUlcp "
        + "323=ru_id 324=ptp 325=rx_total 326=ueCat_ul 327=callSetupDelay 328=tripType 330=cellType 331=oru "
        + "332=cells 333=startDelay 335=dl_pps 337=carrierAggregation 343=packets 347=rfCard 348=uePosition "
        + "352=loopProfile 353=ulAttenuation 355=duplexMode 356=dest_ip 357=asRelease 359=subscriberGroup "
        + "361=callDuration 364=ueCategoryType 367=capacity 370=transportProtocol 371=startTime 375=ta4 376=ta3 "
        + "377=pduSNSSAISd 378=cellConfig 379=tx_total 381=ptpProfile 382=ul_earfcn 384=waitTime 387=data "
        + "388=cipherAlgorithm 391=ue_id 392=integrityAlgorithm 394=u_plane_dl 396=rxToTxLatency "
        + "398=profile_name 402=rxGain 403=corrupted 404=dest_mac 405=profiles 408=t1aDlcp 410=pcscfIpAddress "
        + "411=advancedOptions 412=interface_name 415=antenna_dl 416=execution_time 417=NRARFCN 420=value "
        + "421=authentication 422=networkSlicing 426=dataLoop 427=nssaiObject ";
        for (String pair : table.trim().split(" "))
        {
            int eq = pair.indexOf('=');
            NAMES[Integer.parseInt(pair.substring(0, eq))] = pair.substring(eq + 1);
        }
    }

    public void writeId(JsonWriter out, int id) throws IOException
    {
        out.name(NAMES[id]);
    }

    public void writeFieldId(JsonWriter out, int id) throws IOException
    {
        writeId(out, id);
    }

    public void writeName(JsonWriter out, int id) throws IOException
    {
        writeId(out, id);
    }

    public void writeFieldName(JsonWriter out, int id) throws IOException
    {
        writeId(out, id);
    }
}
