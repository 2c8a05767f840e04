/*
 * Reads the WS-Addressing To value from a DOM document, trying the 2005 namespace, then the 2004
 * and 2003 drafts, and returns the first text found or null.
 */
package com.norritec.shared.messaging.ws.addressing;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class WSAddressingUtils
{
    private static final String WSA_NAMESPACE           = "http://www.w3.org/2005/08/addressing";
    private static final String WSA_NAMESPACE_2004_DRAFT = "http://www.w3.org/2004/12/addressing";
    
    private static final String WSA_NAMESPACE_2003_DRAFT = "http://schemas.xmlsoap.org/ws/2003/03/addressing";

    private static List<String> wsaNamespaces;

    static
    {
    	wsaNamespaces = new ArrayList<String>();
    	wsaNamespaces.add(WSA_NAMESPACE);
    	wsaNamespaces.add(WSA_NAMESPACE_2004_DRAFT);
    	wsaNamespaces.add(WSA_NAMESPACE_2003_DRAFT);
    }
    private WSAddressingUtils()
    {
    }

    public static String getWSATo(Document document)
    {
        String wsaTo = null;
        // Every namespace is visited, but once wsaTo is set the inner loop condition fails at
        // once, so a match from an earlier namespace is never overwritten by a later one.
        for (String wsa : wsaNamespaces)
        {
        	NodeList nodes = document.getElementsByTagNameNS(wsa, "To");
        	if(nodes.getLength() > 0)
        	{
        		Element element = (Element)nodes.item(0);
        		NodeList children = element.getChildNodes();
        		for( int i = 0; i < children.getLength() && wsaTo == null; i++)
        		{
        			// Only the first plain text child of the first To element is taken; CDATA
        			// sections and any later text nodes are skipped, and the value is not trimmed.
        			if(children.item(i).getNodeType() == Node.TEXT_NODE)
        			{
        				wsaTo = children.item(i).getNodeValue();
        				break;
        			}
        		}
        	}
        }
        
        return wsaTo;
    }
}
