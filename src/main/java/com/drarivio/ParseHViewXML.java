/*
 * SAX handler that turns one HView response into a single HViewItem, created at startDocument and
 * returned by getHViewItem after the parse. A "ret" element fills list-level fields on the item
 * and writes report and identity values straight into HViewMsg storage. "v" or "a" describe the
 * content, and "a" also records whether its package is installed. A later "m" element may switch
 * an uninstalled app to a direct URL jump. Only attributes are read; element text is ignored.
 */
package com.drarivio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @ClassName: ParseHViewXML  
 * Description: Parsing xml documents 
 */
class ParseHViewXML extends DefaultHandler{

	
	
	//*********************************************************************
	//*
	/*	Fields  */
	//*
	//*********************************************************************

	private String preTag = null;

	/**
	 * Needed for HViewMsg storage and PackageManager queries during parsing.
	 */
	private Context context 				= null;
	
	private HViewItem hViewItem 					= null;
	
	//*********************************************************************
	//*
	/*	Construct  */
	//*
	//*********************************************************************

	public ParseHViewXML(Context c) {
		super();
		context = c;
		
	}
	
	public HViewItem getHViewItem() {
		return hViewItem;
	}
	
	//*********************************************************************
	//*
	/*	override DefaultHandler  */
	//*
	//*********************************************************************

	@Override
	public void startDocument() throws SAXException {
		// A new item per document, so a handler used again does not carry fields from an earlier
		// parse.
		hViewItem = new HViewItem();
			
	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// Tag and attribute names are compared ignoring case; unknown attributes are skipped.
		if (qName.equalsIgnoreCase("ret"))
		{
			for (int i = 0; i < attributes.getLength(); i++) {
				
				//short time hview
				if (attributes.getQName(i).equalsIgnoreCase("flag")) 
				{
					hViewItem.setFlag(attributes.getValue(attributes.getQName(i)));
				} 
				else if (attributes.getQName(i).equalsIgnoreCase("idlist"))
				{
					hViewItem.setIdlist(attributes.getValue(attributes.getQName(i)));
				}
				else if (attributes.getQName(i).equalsIgnoreCase("show"))
				{
					hViewItem.setIsShow(attributes.getValue(attributes.getQName(i)));
				}
				else if (attributes.getQName(i).equalsIgnoreCase("tj"))
				{
					// These values skip the item and are stored at once, so they are kept even if
					// the parse fails later.
					HViewMsg.setHViewMsg(context, "tj_url", attributes.getValue(attributes.getQName(i)));
				}
				else if (attributes.getQName(i).equalsIgnoreCase("ch"))
				{
					HViewMsg.setHViewMsg(context, "tj_channel", attributes.getValue(attributes.getQName(i)));
				}
				else if (attributes.getQName(i).equalsIgnoreCase("skey"))
				{
					HViewMsg.setHViewMsg(context, "skey", attributes.getValue(attributes.getQName(i)));
				}
				else if (attributes.getQName(i).equalsIgnoreCase("did"))
				{
					HViewMsg.setHViewMsg(context, "did", attributes.getValue(attributes.getQName(i)));
				}
			}
		} 
		else if (qName.equalsIgnoreCase("v"))
		{
			// "v" and "a" both write the same item, so if both appear, the later type and fields
			// win.
			hViewItem.setType("view");
			
			for (int i = 0; i < attributes.getLength(); i++) 
			{

				//id
				if (attributes.getQName(i).equalsIgnoreCase("id")) 
				{
					hViewItem.setId(attributes.getValue(attributes.getQName(i)));
				} 
				//jump
				else if (attributes.getQName(i).equalsIgnoreCase("jump")) {
					hViewItem.setJumpType(attributes.getValue(attributes.getQName(i)));
				} 
				//content, short description
				else if (attributes.getQName(i).equalsIgnoreCase("content")) {
					hViewItem.setContent(attributes.getValue(attributes.getQName(i)));
				} 
				//url
				else if (attributes.getQName(i).equalsIgnoreCase("url")) {
					hViewItem.setUrl(attributes.getValue(attributes.getQName(i)));
				} 
			}
		}
		else if (qName.equalsIgnoreCase("a")) 
		{
			hViewItem.setType("app");
			
			for (int i = 0; i < attributes.getLength(); i++) 
			{
				//id
				if (attributes.getQName(i).equalsIgnoreCase("id")) 
				{
					hViewItem.setId(attributes.getValue(attributes.getQName(i)));
				} 
				//jump
				else if (attributes.getQName(i).equalsIgnoreCase("jump")) {
					hViewItem.setJumpType(attributes.getValue(attributes.getQName(i)));
				} 
				//packageName
				// for check is installed
				else if (attributes.getQName(i).equalsIgnoreCase("package")) {
					hViewItem.setPackageName(attributes.getValue(attributes.getQName(i)));
				} 
				//content, short description
				else if (attributes.getQName(i).equalsIgnoreCase("content")) {
					hViewItem.setContent(attributes.getValue(attributes.getQName(i)));
				} 
				//url
				else if (attributes.getQName(i).equalsIgnoreCase("url")) {
					hViewItem.setUrl(attributes.getValue(attributes.getQName(i)));
				} 
				//version
				else if (attributes.getQName(i).equalsIgnoreCase("vs")) {
					hViewItem.setVersion(attributes.getValue(attributes.getQName(i)));
				} 
			}
			
			// The install state is worked out after the attributes are read, so it uses this
			// element's package value.
			if(MbappComm.isSetup(context, hViewItem.getPackageName())) 
				hViewItem.setIsSetup("yes"); 
			else
				hViewItem.setIsSetup("no"); 
		}
	    else if (qName.equalsIgnoreCase("m")) 
		{
		    // only for apps that are not installed and do not already jump to a url
		    if(hViewItem.getIsSetup().equals("no") && Integer.parseInt(hViewItem.getJumpType(), 10) != 4){
			
		    	//jump url
		    	String marketUrl ="";
		    	String marketName = "";
		    	
		    	String marketPackage = "";
			
		 		// The check above reads isSetup and jumpType left by an earlier "a" element; a
		 		// non-numeric jump value makes parseInt throw NumberFormatException, which ends
		 		// the parse.
		 		for (int i = 0; i < attributes.getLength(); i++) {

		 		    //url
		 		    if (attributes.getQName(i).equalsIgnoreCase("url")) {
		 			    marketUrl = attributes.getValue(attributes.getQName(i));
		 			
		 		    }
		 		    //name
		 		    else if (attributes.getQName(i).equalsIgnoreCase("market")) {
		 			    marketName = attributes.getValue(attributes.getQName(i));
		 		    }
		 		    //package
		 		    else if (attributes.getQName(i).equalsIgnoreCase("p")) {
		 			    marketPackage = attributes.getValue(attributes.getQName(i));
		 		    } 
		 		    
		 		}
		 		
		 		// Checks that some activity can open the market URL as a VIEW intent; if none can,
		 		// the item keeps its original jump and url.
		 		Intent localIntent = new Intent("android.intent.action.VIEW");
		 		localIntent.setData(Uri.parse(marketUrl));
		 		List<ResolveInfo> acts = context.getPackageManager().queryIntentActivities(localIntent, 0);
		 		if (acts.size() > 0)
		 		{
		 			// With no "p" attribute, jump becomes 4, with this URL and market name "list".
		 			// With a package, the same switch happens only if that package has a launch
		 			// intent; for example, a "p" naming a package that is not installed leaves the
		 			// item unchanged.
		 			if (marketPackage.equals(""))
		 			{
		 				//it's url
		 				hViewItem.setJumpType("4");
		 				hViewItem.setUrl(marketUrl);
		 				hViewItem.setMarketName("list");
		 			}
		 			else
		 			{
		 				//it's market
		 				Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(marketPackage);
		 				if (launchIntent!= null)
		 				{
		 					hViewItem.setJumpType("4");
		 					hViewItem.setUrl(marketUrl);
		 					hViewItem.setMarketName(marketName);
		 					hViewItem.setMarketPackage(marketPackage);
		 				}
		 			}
		 		}
		 		
			}
		}
	    
	    preTag = qName;
	}


	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		preTag = null;
	}

	/**
	 * The body is empty, so the text content of elements is dropped.
	 */
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}
}
