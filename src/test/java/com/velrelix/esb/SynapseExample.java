package com.velrelix.esb;

import org.apache.synapse.MessageContext;
import org.apache.synapse.core.axis2.Axis2MessageContext;

/**
 * Stands in for Synapse's server, which can't be had here: like a sequence's property
 * mediators it sets httpendpointurl, filename and filePath on Synapse's own message
 * context, then calls the class mediator. Arguments: URL, file name, folder.
 */
public class SynapseExample {

	static MessageContext messageContext(String url, String filename, String filePath) {
		MessageContext context = new Axis2MessageContext(new org.apache.axis2.context.MessageContext(), null, null);
		context.setProperty("httpendpointurl", url);
		context.setProperty("filename", filename);
		context.setProperty("filePath", filePath);
		return context;
	}

	public static void main(String[] args) {
		new FileReaderMediator().mediate(messageContext(args[0], args[1], args[2]));
	}
}
