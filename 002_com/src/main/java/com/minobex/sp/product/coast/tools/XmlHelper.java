/*
 * Converts between XML text and the info objects for test sessions, scripts, profiles, message
 * editors, commands and VSA lists by delegating to the matching element classes. Parse methods
 * return null on failure and leave a message in the error field for getError. No method clears
 * that field, so after a success it may still hold an older message. Format methods either return
 * the element XML as it is, or set it as the enclosed item of an OpenRepositoryItemRspMessage and
 * return that message's XML.
 */
package com.minobex.sp.product.coast.tools;

import com.minobex.sp.comm.xml.system.IdNamePairElement;
import com.minobex.sp.comm.xml.system.XMLHandler;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfo;
import com.minobex.sp.product.coast.comm.me.MessageEditorInfoElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileElement;
import com.minobex.sp.product.coast.comm.tcprofile.TcProfileInfo;
import com.minobex.sp.product.coast.comm.vsa.VsaElement;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfo;
import com.minobex.sp.product.coast.comm.xml.apps.runscr.MasterSessionInfoElement;
import com.minobex.sp.product.coast.comm.xml.system.OpenRepositoryItemRspMessage;
import com.minobex.sp.product.coast.comm.xml.system.ScriptInfo;
import com.minobex.sp.product.coast.comm.xml.system.ScriptsElement;
import com.minobex.sp.product.coast.server.TestSuiteCmdInfosElement;

import java.util.ArrayList;
import java.util.Vector;

import org.w3c.dom.Node;

public final class XmlHelper
{
   /**
    * Null until a parse fails; then holds the text of the most recent failure.
    */
   private String error = null;

  
   /** Returns the last error set by a parse method */
   public final String getError()
   {
      return error;
   }

   /**
    * Parses the text into a DOM node, then lets MasterSessionInfoElement fill a session info from
    * it; a null node returns null without setting the error.
    */
   public final MasterSessionInfo parseTest(String xmlTest)
   {
      MasterSessionInfo test = null;
      MasterSessionInfoElement el = new MasterSessionInfoElement();
      try
      {
         Node node = XMLHandler.instance().parse(xmlTest);
         if (node != null)
         {
            if (!el.parseElement(node))
            {
               error = el.getErrorMessage();
            }
            else
            {
               test = el.getSessionInfo();
            }
         }
      }
      catch (Exception e)
      {
         // Exceptions are stored with toString, which keeps the exception class name, unlike the
         // other parse methods, which store getMessage.
         error = e.toString();
      }
      return test;
   }

   public final String formatTests(Vector tests)
   {
      new MasterSessionInfoElement(); 
      // The static FormatSessions builds the XML for the whole vector.
      String xml = MasterSessionInfoElement.FormatSessions(tests);
      return xml;
   }

   public final ScriptInfo parseTc(String xmlTc)
   {
      ScriptInfo tc = null;
      ScriptsElement tc_el = new ScriptsElement();
      try
      {
         Node root = XMLHandler.instance().parse(xmlTc);
         if (root != null)
         {
            // parseScript signals failure by returning null, and the reason is then read from the
            // element.
            tc = tc_el.parseScript(root);
            if (tc == null)
            {
               error = tc_el.getErrorMessage();
            }
         }
      }
      catch (Exception e)
      {
         error = e.getMessage();
      }
      return tc;
   }

   public final String formatTCs(Vector scripts)
   {
      ScriptsElement el = new ScriptsElement();
      el.setScriptInfos(scripts);
      // The scripts' XML is returned bare, not wrapped in a repository message.
      return el.formatElement();
   }

   public final TcProfileInfo parseDmf(String xmlTest)
   {
      TcProfileInfo test = null;
      TcProfileElement tc_el = new TcProfileElement();
      try
      {
         Node root = XMLHandler.instance().parse(xmlTest);
         if (root != null)
         {
            // Same flow as parseTc, with TcProfileElement turning the root into a profile.
            test = tc_el.parseProfile(root);
            if (test == null)
            {
               error = tc_el.getErrorMessage();
            }
         }
      }
      catch (Exception e)
      {
         error = e.getMessage();
      }
      return test;
   }

   
   public final MessageEditorInfo parseMsgEditor(String xmlMsgEditor)
   {
      MessageEditorInfoElement el = new MessageEditorInfoElement();
      MessageEditorInfo mei = null;
      try
      {
         Node root = XMLHandler.instance().parse(xmlMsgEditor);
         if (root == null)
         {
            // A null root returns null and leaves the error unchanged.
            return mei;
         }
         mei = new MessageEditorInfo();
         // On a failed parse, the partly filled object is discarded and null is returned, with the
         // error text kept.
         if (!el.parse(root, mei))
         {
            error = el.getErrorMessage();
            mei = null;
         }
      }
      catch (Exception e)
      {
         // Exceptions also discard any partly filled object.
         error = e.getMessage();
         mei = null;
      }
      return mei;
   }
   
   /**
    * Formats the profiles as one element list and wraps it in a repository response message,
    * unlike formatDmf, which returns the bare XML of a single profile.
    */
   public final String formatDmfs(Vector dmfs)
   {
      OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
      TcProfileElement el = new TcProfileElement();
      String el_xml = el.formatElement(dmfs);
      msg.setEnclosedItem(el_xml);
      String xml = msg.formatMessage(true);
      return xml;
   }

   public final String formatDmf(TcProfileInfo dmf)
   {
      TcProfileElement tre = new TcProfileElement();
      String repoxml = tre.formatElement(dmf);
      return repoxml;
   }

   public final String formatMEs(Vector messageEditors)
   {
      OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
      MessageEditorInfoElement el = new MessageEditorInfoElement();
      
      // Same wrapping as formatDmfs, applied to the message editor list.
      String el_xml = el.formatElement(messageEditors);
      msg.setEnclosedItem(el_xml);
      String xml = msg.formatMessage(true);
      return xml;
   }
   
   /** Parses the commands XML and returns the list of command infos */
   public final ArrayList parseCommands(String xmlCommands)
   {
      TestSuiteCmdInfosElement el = new TestSuiteCmdInfosElement();
      // The element parses the raw string itself, so no XMLHandler step comes first.
      if (el.parse(xmlCommands))
      {
         return el.getCmds();
      }
      error = "Unable to parse Commands: " + el.getErrorMessage();
      return null;
   }
   
   public final Vector parseVsaVendors(String enclosedItem)
   {
      OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
      Vector vsaVendors = new Vector();

      // A null input is not an error: it returns an empty Vector.
      if (null != enclosedItem)
      {
         // First the outer message is parsed, then IdNamePairElement parses its enclosed item into
         // vsaVendors; a failure at either step returns null and discards any entries already
         // added.
         if (msg.parseMessage(enclosedItem) == false)
         {
            error = "Unable to parse VSA Vendors: " + msg.getErrorMessage();
            return null;
         }

         IdNamePairElement vsae = new IdNamePairElement();
         if (vsae.parseList(msg.getEnclosedItem(), vsaVendors) == false)
         {
            error = "Unable to parse VSA Vendors: " + vsae.getErrorMessage();
            return null;
         }
      }
      
      return vsaVendors;
   }

   public final String formatVsaVendors(Vector vsaVendors)
   {
      OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
      IdNamePairElement vsae = new IdNamePairElement();
      // Inverse of parseVsaVendors: the list XML becomes the enclosed item of a response message.
      msg.setEnclosedItem(vsae.formatList(vsaVendors));
      return msg.formatMessage(true);
   }

   public final ArrayList parseVsaTemplates(String enclosedItem)
   {
      OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
      ArrayList templates = new ArrayList();

      // As in parseVsaVendors, null input gives an empty list, and either parse failure gives null
      // with the error prefixed by the template context.
      if (null != enclosedItem)
      {
         if (msg.parseMessage(enclosedItem) == false)
         {
            error = "Unable to parse VSA Templates: " + msg.getErrorMessage();
            return null;
         }

         VsaElement vsae = new VsaElement();
         if (vsae.parseList(msg.getEnclosedItem(), templates) == false)
         {
            error = "Unable to parse VSA Templates: " + vsae.getErrorMessage();
            return null;
         }
      }
      
      return templates;
   }

   public final String formatVsaTemplates(ArrayList templates)
   {
      OpenRepositoryItemRspMessage msg = new OpenRepositoryItemRspMessage();
      VsaElement vsae = new VsaElement();
      // Inverse of parseVsaTemplates.
      msg.setEnclosedItem(vsae.formatList(templates));
      return msg.formatMessage(true);
   }

}
