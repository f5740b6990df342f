/*
 * Wraps a text fragment in a full HTML page for a WebView. The page has a fixed head with a
 * viewport tag, the asset stylesheet and inline styles, then the fragment inside the #cont div.
 * After the fragment come scripts that load zepto and UyuHuaCi from assets and run huaci.Init on
 * #page.
 */
package com.brineria.kaouyu.util;

/**
 * 把文字转成html格式显示
 */
public class WebWiewTextHtml {
	
	public static StringBuffer TextToHtml(String str) {

		StringBuffer htmlText = new StringBuffer();

		htmlText.append("<!DOCTYPE HTML>"
				+ "\n" 
				+ "<html>"
				+ "\n" 
				+ "<head>"
				+ "\n" 
				+ "    <title>Example</title>"
				+ "\n"
				+ "<meta name=\"viewport\" content=\"initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no, minimal-ui\">"
				+ "\n"
				  +"  <link rel=\"stylesheet\" href=\"file:///android_asset/css/huaci.css\" charset=\"utf-8\">"
				+ "\n" 
				+ "    <style>"
				+ "\n"
				+ "    #result {text-align:left;}"
				+ "\n"
				+ "    w {color:red;}" + "\n\n" 
				+ "        #cont input[type=\"button\"]{"
				+ "\n" + "        border: 1px solid #00c1a1;" + "\n"
				+ "        outline: none;" + "\n"
				+ "        text-align:center;" + "\n"
				+ "        width:120px;" + "\n"
				+ "        height:25px;" + "\n"
				+ "        border-radius:5px;" + "\n"
				+ "        background:#fff;" + "\n"
				+ "        color:#00c1a1;" + "\n" 
				+ "        }" + "\n\n" 
				+ "    </style>"
				+ "\n"
				+ "</head>"
				+ "\n" 
				+ "<body >"
				+ "\n"
				+ "<div id=\"page\">"
				+ "\n\n"
				+ "    <div id=\"cont\"  style=\"line-height:180%\" background-color=\"#EFEFF4\">"
				+ "\n");
		
		// str is inserted as markup, so any tags in it render; w elements pick up the red style
		// above.
		htmlText.append(str);
		
		// Closes both divs opened above; placing the scripts after the content means #page already
		// exists when Init runs.
		htmlText.append(" </div></div><!-- /page --><script src=\"file:///android_asset/js/zepto.min.js\"></script>"
				+ "\n"
				+ "<script src=\"file:///android_asset/js/UyuHuaCi.js\"></script>"
				+ "\n"
				+ "<script>"
				+ "\n"
				+ "  var huaci = new UyuHuaCi();"
				+ "\n"
				+ "  huaci.Init('#page');  "
				+ "\n" 
				+ "</script>" + "\n" 
				+ "</body></html>");
		
		return htmlText;
    }

	
	
}
