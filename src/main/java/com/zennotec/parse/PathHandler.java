/*
 * Tracks the nesting of a path response with a SAX tag stack in the same shape as the moment
 * handler: startElement pushes each element name, endElement pops it, and characters pops the
 * current name, and for uid, z, ti and ni also the parent below it, then pushes them back. None of
 * the branches store a value or build an object, so apart from the super calls the stack
 * bookkeeping is the handler's whole effect.
 */
package com.zennotec.parse;

import android.content.Context;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PathHandler extends BaseHandler {

	/**
	 * Created in startDocument and set to null in endDocument.
	 */
	Stack<String> tagStack;
	public PathHandler(Context context) {
		super(context);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		String name;
		// SAX may deliver one element's text in several characters calls; each call pops and
		// re-pushes, so the stack depth is unchanged afterwards.
		name = tagStack.pop();
		if (name.equals("pt")) {
			
		} else if (name.equals("uid")) {
			// uid, z, ti and ni need a parent beneath them; directly under nothing, this second
			// pop would throw EmptyStackException.
			String parent = tagStack.pop();
			if(parent.equals("v")){
				
			}else if (parent.equals("v1")) {
				
			}else if (parent.equals("v2")) {
				
			}
			tagStack.push(parent);
		} else if (name.equals("fc")) {

		} else if (name.equals("k1")) {

		} else if (name.equals("l1")) {

		} else if (name.equals("w")) {

		} else if (name.equals("i")) {

		} else if (name.equals("to")) {

		} else if (name.equals("z")) {
			String parent = tagStack.pop();
			if(parent.equals("v")){
				
			}else if (parent.equals("v2")) {
				
			}
			tagStack.push(parent);
		} else if (name.equals("ti")) {
			String parent = tagStack.pop();
			if(parent.equals("v")){
				
			}else if (parent.equals("v2")) {
				
			}
			tagStack.push(parent);
		} else if (name.equals("at")) {

		} else if (name.equals("url")) {

		} else if (name.equals("icon")) {

		} else if (name.equals("wt")) {

		} else if (name.equals("pc")) {

		} else if (name.equals("ctp")) {

		} else if (name.equals("mo")) {

		} else if (name.equals("w2")) {

		} else if (name.equals("exp")) {

		} else if (name.equals("ni")) {
			String parent = tagStack.pop();
			if (parent.equals("v")) {
				
			}else if (parent.equals("v2")) {
				
			}
			tagStack.push(parent);
		}
		tagStack.push(name);
	}
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		tagStack = null;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equals("v")) {
			
		}else if (localName.equals("v1")) {
			
		}else if (localName.equals("v2")) {
			
		}
		// Removes the name pushed when this element opened.
		tagStack.pop();
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		tagStack = new Stack<String>();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (localName.equals("cv")) {

		}else if (localName.equals("ns")) {
			String parent = tagStack.pop();
			if (parent.equals("v1")) {
				
			}
			tagStack.push(parent);
		} else if (localName.equals("ns1")) {

		} else if (localName.equals("v")) {
		}else if (localName.equals("wz")) {

		} else if (localName.equals("v1")) {
		 
		} else if (localName.equals("ns2")) {

		} else if (localName.equals("v2")) {
		}else if (localName.equals("ns3")) {

		}
		tagStack.push(localName);
	}

}
