/*
 * Describes one SIP message template: a Type tag, an id and name, a header string and an optional
 * SDP body. The header and the body each come with a list of SipFiller insertion points.
 * displayHeader and displaySdp render the text for display by walking the fillers in list order
 * and splicing a "<name>" marker at each filler's offset. Because of that, each filler list must
 * be sorted by ascending offset within the text it points into. bodyTemplates holds id/name pairs
 * alongside the message but is not read by the code here.
 */
package com.minobex.sp.product.coast.comm.sip;

import com.minobex.sp.comm.xml.system.IdNamePair;

import java.util.ArrayList;
import java.util.List;

public class SipMessage
{
    public enum Type {
        SIP_MSG_EMPTY,
        SIP_REQ_REGISTER,
        SIP_REQ_REGISTER_AUTH,
        SIP_REQ_UNREGISTER,
        SIP_REQ_UNREGISTER_AUTH,
        SIP_REQ_SUBSCRIBE,
        SIP_REQ_SUBSCRIBE_AUTH,
        SIP_REQ_UNSUBSCRIBE,
        SIP_REQ_UNSUBSCRIBE_AUTH,
        SIP_RES_SUBSCRIBE,
        SIP_REQ_INVITE,
        SIP_REQ_PRACK,
        SIP_REQ_CANCEL,
        SIP_REQ_UPDATE,
        SIP_REQ_INVITE_407_ACK,
        SIP_REQ_INVITE_AUTH,
        SIP_REQ_INVITE_3xx_ACK,
        SIP_REQ_INVITE_REDIRECT,
        SIP_REQ_INVITE_4_6xx_ACK,
        SIP_REQ_INVITE_2xx_ACK,
        SIP_RES_INVITE_1xx,
        SIP_RES_PRACK,
        SIP_RES_CANCEL,
        SIP_RES_UPDATE,
        SIP_RES_INVITE_3_6xx,
        SIP_RES_INVITE_Reject,
        SIP_RES_INVITE_2xx,
        SIP_RES_INVITE_180,
        SIP_RES_INVITE_407,
        SIP_REQ_REFER,
        SIP_RES_REFER_2xx,
        SIP_RES_REFER_Reject,
        SIP_REQ_REFER_NOTIFY,
        SIP_RES_REFER_NOTIFY_2xx,
        SIP_REQ_REINVITE,
        SIP_REQ_REINVITE_ACK,
        SIP_REQ_NOTIFY,
        SIP_REQ_INFO,
        SIP_RES_REINVITE,
        SIP_RES_NOTIFY,
        SIP_RES_INFO,
        SIP_RES_OTHER,
        SIP_REQ_BYE,
        SIP_RES_BYE,
        SIP_RES_SUBSCRIBE_Reject,
        SIP_RES_SUBSCRIBE_407,
        SIP_REQ_SUBSCRIBE_407_ACK,
        SIP_REQ_MESSAGE,
        SIP_RES_MESSAGE,
        SIP_RES_INVITE_1xx_Rel,
        SIP_REQ_OPTION,
        SIP_RES_OPTION,
        SIP_REQ_PING,
        SIP_RES_PING,
        SIP_RES_INVITE_487,
        SIP_REQ_INVITE_487_ACK,
        SIP_RES_REFER_407,
        SIP_REQ_REFER_AUTH,
        SIP_RES_UNSUBSCRIBE_407,
        SIP_REQ_UNSUBSCRIBE_407_ACK,
        SIP_RES_UNSUBSCRIBE,
        SIP_RES_NOTIFY_407,
        SIP_REQ_NOTIFY_AUTH,
        SIP_RES_INFO_Reject,
        SIP_RES_MESSAGE_Reject,
        SIP_RES_OPTION_Reject,
        SIP_RES_PING_Reject,
        SIP_RES_BYE_407,
        SIP_REQ_BYE_AUTH,
        SIP_RES_OPTION_407,
        SIP_REQ_OPTION_AUTH,
        SIP_REQ_MESSAGE_AUTH,
        SIP_REQ_UPDATE_AUTH,
        SIP_REQ_INFO_AUTH,
        SIP_REQ_PING_AUTH,
        SIP_RES_INFO_407,
        SIP_RES_MESSAGE_407,
        SIP_RES_UPDATE_407,
        SIP_RES_PING_407,
        SIP_RES_NOTIFY_Reject,
        SIP_RES_UPDATE_Reject,
        SIP_RES_INVITE_486,
        SIP_REQ_INVITE_486_ACK,
        SIP_RES_INVITE_480,
        SIP_REQ_INVITE_480_ACK,
        SIP_RES_INVITE_488,
        SIP_REQ_INVITE_488_ACK,
        SIP_RES_REGISTER_2xx,
        SIP_RES_REGISTER_AUTH_CHALLENGE,
        SIP_REQ_INVITE_R1,
        SIP_RES_INVITE_1xx_Rel_R1,
        SIP_REQ_PRACK_R1,
        SIP_RES_PRACK_R1,
        SIP_RES_INVITE_2xx_R1,
        SIP_REQ_INVITE_2xx_ACK_R1,
        SIP_REQ_INVITE_R2,
        SIP_RES_INVITE_1xx_Rel_R2,
        SIP_REQ_PRACK_R2,
        SIP_RES_PRACK_R2,
        SIP_RES_INVITE_2xx_R2,
        SIP_REQ_INVITE_2xx_ACK_R2,
        SIP_REQ_REREGISTER,
        SIP_RES_REREGISTER_AUTH_CHALLENGE,
        SIP_REQ_REREGISTER_AUTH,
        SIP_RES_REREGISTER_2xx,
        SIP_RES_UNREGISTER_AUTH_CHALLENGE,
        SIP_RES_UNREGISTER_2xx,
        SIP_RES_INVITE_180_R1,
        SIP_RES_INVITE_180_R2,
        SIP_REQ_PUBLISH,
        SIP_RES_PUBLISH,
        SIP_RES_PUBLISH_Reject,
        SIP_RES_CALL_FORWARDED_181,
        SIP_RES_INVITE_300,
        SIP_REQ_INVITE_300_ACK,
        SIP_REQ_MCPTT_REGISTER,
        SIP_REQ_MCPTT_INVITE,
        SIP_REQ_MCPTT_GROUP_INVITE,
        SIP_RES_MCPTT_INVITE_2xx,
        SIP_REQ_REGISTER_3RD_PARTY,
        SIP_REQ_VMS_INVITE,
        SIP_RES_VMS_INVITE_1xx,
        SIP_REQ_VMS_INVITE_2xx_ACK,
        SIP_REQ_VMS_BYE,
        SIP_RES_REGISTER_Reject,
        MCPTT_FLOOR_REQUEST,
        MCPTT_FLOOR_TAKEN,
        MCPTT_FLOOR_GRANTED,
        MCPTT_FLOOR_RELEASE,
        MCPTT_FLOOR_IDLE,
        SIP_REQ_PRACK_R3,
        SIP_RES_INVITE_180_Rel,
        SIP_REQ_MCPTT_MESSAGE,
        SIP_RES_INVITE_100,
        SIP_RES_INVITE_302,
        SIP_REQ_INVITE_302_ACK,
        MSRP_GROUP_DATA_MGMT,
        MSRP_SEND_LOCATION_INFO,
        SIP_RES_PRACK_R3,
        /**
         * Kept last so that its ordinal equals the number of constants declared before it; a
         * constant added after it would break that count.
         */
        SIP_MESSAGES_NUM
    }

    /**
     * Defaults to SIP_MSG_EMPTY, so a freshly constructed message is tagged as empty until a
     * caller sets a real type.
     */
    public Type type = Type.SIP_MSG_EMPTY;

    public int defaultId;
    public String name;

    // Header Info
    public String header = "";
    /**
     * Insertion points into header; each SipFiller's offset is a character index into header, read
     * in list order by displayHeader.
     */
    public List<SipFiller> headerFillers = new ArrayList<>();

    // SDP
    public String sdp;
    /**
     * Insertion points into sdp, with the same ordering rule as headerFillers; sdp has no
     * initializer and stays null until assigned, so it must be set before displaySdp runs.
     */
    public List<SipFiller> sdpFillers = new ArrayList<>();
    public List<IdNamePair> bodyTemplates = new ArrayList<>();

    public SipMessage()
    {
    }

    public String displayHeader()
    {
        // Tracks how far into header has already been copied; each filler copies the span from
        // here up to its own offset, then moves it forward.
        int offset = 0;
        StringBuilder sb = new StringBuilder();

        for (SipFiller sipFiller : headerFillers)
        {
            // Throws IndexOutOfBoundsException if a filler's offset is below the previous one or
            // beyond header's length. The filler inserts rather than replaces: for header "To:
            // \r\n" with one filler at offset 4 named ToUri, the result is "To: <ToUri>\r\n".
            sb.append(header.subSequence(offset, sipFiller.offset));
            sb.append("<" + sipFiller.name + ">");
            offset = sipFiller.offset;
        }
        // Copies whatever text follows the last filler; with no fillers offset is still 0, so the
        // whole header is returned unchanged.
        if (offset < header.length())
        {
            sb.append(header.subSequence(offset, header.length()));
        }
        return sb.toString();
    }

    public String displaySdp()
    {
        int offset = 0;
        StringBuilder sb = new StringBuilder();

        for (SipFiller sipFiller : sdpFillers)
        {
            // Same rule as displayHeader: offsets must rise and stay within sdp's length, and two
            // fillers at one offset give two adjacent markers with no text between them.
            sb.append(sdp.subSequence(offset, sipFiller.offset));
            sb.append("<" + sipFiller.name + ">");
            offset = sipFiller.offset;
        }
        if (offset < sdp.length())
        {
            sb.append(sdp.subSequence(offset, sdp.length()));
        }
        return sb.toString();
    }
}
