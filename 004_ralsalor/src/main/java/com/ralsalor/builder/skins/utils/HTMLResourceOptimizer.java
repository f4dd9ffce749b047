package com.ralsalor.builder.skins.utils;

import com.google.javascript.jscomp.JSSourceFile;
import com.ralsalor.common.log.RalsalorLogger;
import com.ralsalor.common.log.RalsalorServerLogger;
import com.ralsalor.common.util.FileUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.xerces.parsers.DOMParser;
import org.cyberneko.html.HTMLConfiguration;
import org.cyberneko.html.parsers.DOMFragmentParser;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HTMLResourceOptimizer {

	// Common
	private static final String LOGGER_SKIP_CSS_OPTI = "logger.skipCSSOpti";
	private static final String LOGGER_CANT_RESTORE = "logger.cantRestore";

	// DOM
	private static final String HREF_ATTRIBUTE = "href";
	private static final String REL_ATTRIBUTE = "rel";
	private static final String LINK_ELEMENT = "link";
	private static final String MEDIA_ATTRIBUTE = "media";

	private static final RalsalorServerLogger logger = new RalsalorServerLogger(HTMLResourceOptimizer.class,
			RalsalorLogger.MessagesBundles.BUILDER);

	/**
	 * This matches the content-type meta line the html output method adds, which is dropped on
	 * write.
	 */
	private static final Pattern META_PATTERN = Pattern
			.compile("^[ \t]*<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">[ \t]*$");
	private static final Pattern EMPTY_TABBED_PATTERN = Pattern.compile("^\t\t$");
	private static final Pattern DOCTYPE_EXTRACTOR_PATTERN = Pattern.compile("(<!DOCTYPE.*?>)");

	/**
	 * Optimize html resources like css and js.<br/>
	 * 1. Minify css files <br/>
	 * 2. Group continuous minified css in one file<br/>
	 * 3. Minify js files in one pass only among all the files in each of the head and the body
	 * <br/>
	 * 
	 * @param document
	 * @param inFolder
	 * @throws IOException
	 */
	public static void optimizeDOM(Document document, File inFolder) throws IOException {
		// Part 1 : Optimize JavaScript in Head
		List<JSSourceFile> javascriptCode = optimizeHeadJavaScript(document, inFolder);

		// Part 2 : Optimize JavaScript in Body
		optimizeBodyJavaScript(document, inFolder, javascriptCode);

		// Part 3 : Optimize CSS
		optimizeCss(document, inFolder);
	}

	/**
	 * Write modified html content to original html file.<br/>
	 * Output file is encoded with UTF8 BOM-less
	 * 
	 * @param htmlFile
	 * @param document
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerConfigurationException
	 * @throws IOException
	 * @throws TransformerException
	 */
	public static void writeDOM(File htmlFile, Document document, String docType, int indentSpaces) throws TransformerFactoryConfigurationError, TransformerConfigurationException, IOException,
			TransformerException {

		TransformerFactory factory = TransformerFactory.newInstance();
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.METHOD, "html");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This property is specific to the Xalan-style serializer and sets the indent width.
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", String.valueOf(indentSpaces));

		Source xmlSource = new DOMSource(document);

		// default param
		StringWriter sw = null;
		FileOutputStream fileOut = null;
		BufferedReader br = null;

		// Null means the file was already writable and there is nothing to restore.
		Boolean previousWritability = htmlFile.canWrite();
		// set writability
		if (previousWritability) {
			// already ok
			previousWritability = null;
		} else {
			// we need to toggle to write our content
			htmlFile.setWritable(true);
		}

		try {

			sw = new StringWriter();
			// The doctype is written ahead of the transformed markup in the same buffer.
			sw.append(docType);

			StreamResult streamResult = new StreamResult(sw);

			transformer.transform(xmlSource, streamResult);

			fileOut = new FileOutputStream(htmlFile);
			br = new BufferedReader(new StringReader(sw.toString()));
			String line = null;
			while ((line = br.readLine()) != null) {
				// write as UTF-8, dropping the generated meta line and empty tabbed lines
				if (!META_PATTERN.matcher(line).find() && !EMPTY_TABBED_PATTERN.matcher(line).find()) {
					// Each line ends with "\n" on every platform and is encoded as UTF-8 with no
					// BOM.
					fileOut.write(MessageFormat.format("{0}\n", line).getBytes("UTF-8"));
				}
			}
		} finally {
			IOUtils.closeQuietly(sw);
			IOUtils.closeQuietly(br);
			IOUtils.closeQuietly(fileOut);

			if (previousWritability != null) {
				// we need to restore to previous
				try {
					// This runs only when writability was turned on here, and it puts back the
					// read-only state.
					htmlFile.setWritable(previousWritability.booleanValue());
				} catch (Exception e) {
					// don't know but can't restore writability
					logger.warn(e, "writeDOM", LOGGER_CANT_RESTORE, htmlFile);
				}
			}
		}
	}

	/**
	 * Only the trailing run of script tags at the end of body is bundled, and a body element is
	 * required. The list from the head pass is cleared before reuse, which is safe because the
	 * head bundle was already minified into its own tag.
	 */
	private static void optimizeBodyJavaScript(Document document, File htmlFileLocation, List<JSSourceFile> javascriptCode) {

		// get all script tags
		List<Element> scriptTagsToOptimize = getLastElementsInNode(document.getElementsByTagName("body").item(0), "script");
		Element lastScriptTagInBody = null;

		if (!scriptTagsToOptimize.isEmpty()) {

			// Harvest all script content from body and readd them
			javascriptCode.clear();
			for (Element scriptTag : scriptTagsToOptimize) {
				try {
					javascriptCode.add(getJavaScriptContent(scriptTag, htmlFileLocation));
					lastScriptTagInBody = scriptTag;
				} catch (Exception e) {
					// something went wrong during extraction : stop
					scriptTagsToOptimize = scriptTagsToOptimize.subList(0, scriptTagsToOptimize.indexOf(scriptTag));
					break;
				}
			}

			if (!scriptTagsToOptimize.isEmpty()) {
				// add optimized script tag
				lastScriptTagInBody.getParentNode().insertBefore(createScriptTag(javascriptCode, document), lastScriptTagInBody);

				// remove old script tags
				for (Element scriptNode : scriptTagsToOptimize) {
					scriptNode.getParentNode().removeChild(scriptNode);
				}
			}

		}

	}

	/**
	 * Head scripts are harvested in document order until the first one that cannot be read, and
	 * that one and later scripts stay after the new tag. Removal waits until after the loop
	 * because getElementsByTagName returns a live list, and removing inside the loop would shift
	 * the indexes.
	 */
	private static List<JSSourceFile> optimizeHeadJavaScript(Document document, File htmlFileLocation) {
		// get all script tags
		NodeList scriptTags = document.getElementsByTagName("script");

		// if any
		Node firstScriptTagInHead = null;
		// preselection
		Collection<Node> optimizedNodes = new Vector<Node>();

		// harvest them in a list
		List<JSSourceFile> javascriptCode = new Vector<JSSourceFile>();

		// point 1 : accumulate JS code from head
		for (int i = 0; i < scriptTags.getLength(); i++) {
			Node scriptTag = scriptTags.item(i);
			// only in head
			if ("head".equalsIgnoreCase(scriptTag.getParentNode().getNodeName())) {
				try {
					javascriptCode.add(getJavaScriptContent(scriptTag, htmlFileLocation));
					if (firstScriptTagInHead == null) {
						firstScriptTagInHead = scriptTag;
					}
					optimizedNodes.add(scriptTag);
				} catch (Exception e) {
					logger.debug("optimizeHeadJavaScript", "Reached a non parsable script content, stopping optimization in head, reason: " + e.getMessage());
					// if something is wrong in java script don't break the execution
					break;
				}
			}
		}

		if (!optimizedNodes.isEmpty()) {

			// point 2 : add new minified tag at first position
			firstScriptTagInHead.getParentNode().insertBefore(createScriptTag(javascriptCode, document), firstScriptTagInHead);

			// point 3 : remove tags that were optimized
			for (Node scriptNode : optimizedNodes) {
				scriptNode.getParentNode().removeChild(scriptNode);
			}
		}
		// The list is returned even when empty.
		return javascriptCode;
	}

	public static Document parseFileAsDom(File htmlFile) throws SAXNotRecognizedException, SAXNotSupportedException, FileNotFoundException, SAXException, IOException {
		DOMParser parser = new DOMParser(new HTMLConfiguration());
		// Element names keep their source case and attribute names are unchanged. With namespaces
		// off, node names are plain tag names, which the ignore-case comparisons rely on.
		parser.setFeature("http://cyberneko.org/html/features/balance-tags", true);
		parser.setFeature("http://xml.org/sax/features/namespaces", false);
		parser.setProperty("http://cyberneko.org/html/properties/names/elems", "match");
		parser.setProperty("http://cyberneko.org/html/properties/names/attrs", "no-change");
		StringReader stringReader = null;
		try {
			// The file is read as UTF-8 regardless of any charset declared inside it.
			String content = FileUtils.readFileToString(htmlFile, "UTF-8");
			stringReader = new StringReader(content);
			parser.parse(new InputSource(stringReader));
		} finally {
			if (stringReader != null) {
				IOUtils.closeQuietly(stringReader);
			}
		}

		return parser.getDocument();
	}

	public static void parseFileAsDomFragment(File fragmentFile, DocumentFragment toDocumentFragment) throws SAXException, IOException {
		DOMFragmentParser parser = new DOMFragmentParser();
		parser.setFeature("http://xml.org/sax/features/namespaces", false);
		parser.setProperty("http://cyberneko.org/html/properties/names/elems", "match");
		parser.setProperty("http://cyberneko.org/html/properties/names/attrs", "no-change");

		StringReader stringReader = null;
		try {
			String content = FileUtils.readFileToString(fragmentFile, "UTF-8");
			stringReader = new StringReader(content);
			parser.parse(new InputSource(stringReader), toDocumentFragment);
		} finally {
			if (stringReader != null) {
				IOUtils.closeQuietly(stringReader);
			}
		}

	}

	private static void optimizeCss(Document document, File htmlFileLocation) throws IOException {

		NodeList headList = document.getElementsByTagName("head");
		// More than one head is an error, and no head skips CSS bundling only.
		if (headList.getLength() > 1) {
			// too much head, don't know what to do
			throw new RuntimeException("Main HTML has more than one HEAD element");
		} else if (headList.getLength() == 0) {
			// no more optimization needs to be done
			logger.info("optimizeCss", LOGGER_SKIP_CSS_OPTI);
			return;
		}

		Node head = headList.item(0);
		NodeList headChildren = head.getChildNodes();

		// gather css information
		List<Node[]> cssGroups = new ArrayList<Node[]>();
		List<Node> currentCssGroup = new ArrayList<Node>();

		for (int i = 0; i < headChildren.getLength(); i++) {
			Node item = headChildren.item(i);
			// any meet of different element type will restart the process (Text, comment and cdata are ignored)
			if (item.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String headItemName = item.getNodeName();
			// if element is not a link -> then complete portion
			if (!LINK_ELEMENT.equalsIgnoreCase(headItemName)) {
				// styles or whatever : CSS resource are refs (external files)
				currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
				continue;
			}

			// past this point : on a link ref node

			Node relAttribute = item.getAttributes().getNamedItem(REL_ATTRIBUTE);

			// if element is not a stylesheet
			if (relAttribute == null || !"stylesheet".equalsIgnoreCase(relAttribute.getNodeValue())) {
				// favicon, shortcut icon, alternative stylesheet, appleicon ...
				currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
				continue;
			}

			// stylesheet link found
			Node currentHrefNode = item.getAttributes().getNamedItem(HREF_ATTRIBUTE);

			if (currentHrefNode == null) {
				// empty link href ? ---> PB with link syntax
				currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
				continue;
			} else if (item.getAttributes().getNamedItem(MEDIA_ATTRIBUTE) != null) {
				// links with a media attribute are left out of any group
				currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
				continue;
			}

			String currentHref = currentHrefNode.getNodeValue();
			// if location is different from previous then force new group
			try {
				// in order to add to current we need to be in the same folder
				// from an href to other it's tricky so determine basename with a fileinstance
				if (currentCssGroup.isEmpty()) {
					addCSSNodeToGroup(htmlFileLocation, currentCssGroup, item, currentHref);
					continue;
				}

				// Group members must share a canonical parent folder, so "css/a.css" and
				// "css/../css/b.css" can share one bundle. The bundle is written into that folder.
				String lastHref = currentCssGroup.get(currentCssGroup.size() - 1).getAttributes().getNamedItem(HREF_ATTRIBUTE).getNodeValue();
				// insure attached to same folder
				String prev = new File(htmlFileLocation, lastHref).getParentFile().getCanonicalPath();
				File currentCssFile = new File(htmlFileLocation, currentHref);
				String current = currentCssFile.getParentFile().getCanonicalPath();

				if (prev.equals(current)) {
					// Optimization here depends on the file located on the disk
					// So before saying "yes optimize this one" we need to know if we can read the file and 
					// if it's placed correctly on our disk
					
					// so this css file is alike it's court mate : still we need to check if can read it, because file might not be present anymore
					if (currentCssFile.canRead()) {
						currentCssGroup.add(item);
					} else {
						// don't add the candidate since we can't even read it :
						// start a new group
						currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
						continue;
					}
				} else {
					// this new node isn't alike the old one, so no need to continue add the old one and
					// make a new one, by
					// starting a new group
					currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
					// and adding this node as new candidate !
					addCSSNodeToGroup(htmlFileLocation, currentCssGroup, item, currentHref);
					continue;
				}
			} catch (Exception exc) {
				// if exception then don't add this file
				// at this point it means that node which haven't been added to list will be held as it were :
				// in comparison with upper nodes
				logger.warnNoExternalization("optimizeCss", exc.getLocalizedMessage());
				currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);
				continue;
			}
		}

		// last group shouldn't be missed
		currentCssGroup = startNewCssGroup(cssGroups, currentCssGroup);

		// groups of elements to bundle : groups contain at least 1 member
		
		// ------------------------------------------
		// STEP 1 : Optimize all files minify if alone, minify and concatenate when not alone
		// ------------------------------------------
		
		int i = 0;
		// The counter advances only for bundles, giving wlconcatenated0.css, wlconcatenated1.css
		// and so on across all folders in one run.
		for (Node[] nodes : cssGroups) {
			if (nodes.length == 1) {
				// single node : minify it in place
				Node node = nodes[0];
				String href = node.getAttributes().getNamedItem(HREF_ATTRIBUTE).getNodeValue();
				File singleCSS = new File(htmlFileLocation, href);
				// A single stylesheet is minified over its own file.
				Minifier.minifyStylesheet(singleCSS, singleCSS);
			} else {
				// do the bundling

				File concatenatedTemp = null;
				File target = null;
				OutputStream os = null;

				try {
					for (Node node : nodes) {
						String href = node.getAttributes().getNamedItem(HREF_ATTRIBUTE).getNodeValue();
						File singleCSS = new File(htmlFileLocation, href);

						if (concatenatedTemp == null) {
							// Files are concatenated into a temp file first, and the minified
							// result is then written to the target.
							concatenatedTemp = File.createTempFile("concatenated", ".css");
							os = new BufferedOutputStream(new FileOutputStream(concatenatedTemp));
							target = new File(singleCSS.getParentFile(), "wlconcatenated" + (i++) + ".css");
						}

						InputStream fis = null;

						try {
							fis = new BufferedInputStream(new FileInputStream(singleCSS));
							// Files are joined byte for byte with no separator between them.
							IOUtils.copy(fis, os);
							os.flush();
							fis.close();
						} finally {
							IOUtils.closeQuietly(fis);
						}
					}
				} finally {
					IOUtils.closeQuietly(os);
				}

				Minifier.minifyStylesheet(concatenatedTemp, target);
				replaceCSSNodesWithTarget(nodes, target, htmlFileLocation);
				// The temp file is removed only after the target has been written and the links
				// rewritten.
				FileUtils.deleteQuietly(concatenatedTemp);

				concatenatedTemp = null;
				target = null;
				os = null;
			}
		}
	}

	/**
	 * An empty group is returned unchanged, so repeated calls never push empty groups and every
	 * group has at least one node.
	 */
	private static List<Node> startNewCssGroup(List<Node[]> cssGroups, List<Node> currentCssGroup) {
		if (currentCssGroup.size() > 0) {
			// push group to list
			cssGroups.add(currentCssGroup.toArray(new Node[0]));
			// then create new one
			return new ArrayList<Node>();
		} else {
			// current group still empty
			return currentCssGroup;
		}
	}

	private static void addCSSNodeToGroup(File htmlFileLocation, List<Node> currentCssGroup, Node item, String currentHref) throws IOException {
		File cssFile = new File(htmlFileLocation, currentHref);
		// Files outside the html folder or not readable are left out, and their link stays as
		// written.
		boolean fileInsideDirectory = FileUtilities.isFileInsideDirectory(cssFile, htmlFileLocation);
		if (fileInsideDirectory && cssFile.canRead()) {
			currentCssGroup.add(item);
		}
	}

	private static void replaceCSSNodesWithTarget(Node[] nodes, File target, File rootLocation) {
		// first node become new bundle
		for (int i = 0; i < nodes.length; i++) {
			Node node = nodes[i];
			// The first link keeps its place and other attributes, and the rest are removed from
			// head.
			if (i == 0) {
				// change href and be over
				Node href = node.getAttributes().getNamedItem(HREF_ATTRIBUTE);
				// The href becomes relative to the html folder, with backslashes turned into URL
				// slashes.
				href.setNodeValue(FileUtilities.getRelativePath(rootLocation, target).replace("\\", "/"));
				node.getAttributes().setNamedItem(href);
			} else {
				// remove node from head
				node.getParentNode().removeChild(node);
			}
		}
	}

	private static Element createScriptTag(List<JSSourceFile> unoptimizedJavaScript, Document document) {
		Element e = document.createElement("script");
		e.setAttribute("type", "text/javascript");
		e.setTextContent(Minifier.minifyJS(unoptimizedJavaScript));
		return e;
	}

	/**
	 * Extract DocType statement from an input HTML file.
	 * 
	 * @param htmlFile
	 * @return
	 */
	public static String getDocType(File htmlFile) throws IOException {

		// Unlike the parse methods, this reads with the platform default charset.
		String content = FileUtils.readFileToString(htmlFile);

		Matcher matcher = DOCTYPE_EXTRACTOR_PATTERN.matcher(content);
		// The match is case-sensitive, stops at the first ">" and cannot span lines, because "."
		// excludes line terminators. Otherwise "" is returned.
		return matcher.find() ? matcher.group() : "";
	}

	private static JSSourceFile getJavaScriptContent(Node scriptTag, File rootLocation) throws IOException {
		// try to load script content
		Node srcAttribute = scriptTag.getAttributes().getNamedItem("src");
		if (srcAttribute != null) {

			File jsFile = new File(rootLocation, srcAttribute.getNodeValue());

			if (FileUtilities.isFileInsideDirectory(jsFile, rootLocation)) {
				return JSSourceFile.fromFile(jsFile);
			} else {
				// file is outside main folder for some reason
				// don't deal with it
				throw new IOException("Referenced JavaScript file is outside html file directory");
			}
		} else {
			// Inline scripts are all named "anonymous-script".
			return JSSourceFile.fromCode("anonymous-script", scriptTag.getTextContent());
		}
	}

	/**
	 * This walks backward from the last child and returns the matches in document order, because
	 * each one is inserted at index 0. Whitespace-only text and non-element, non-text nodes such
	 * as comments are passed over. The walk stops at any other element or at non-whitespace text.
	 */
	private static List<Element> getLastElementsInNode(Node parent, String tagName) {
		List<Element> elements = new Vector<Element>();
		Node child = parent.getLastChild();
		while (child != null) {
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (tagName.equalsIgnoreCase(child.getNodeName())) {
					elements.add(0, (Element) child);
				} else {
					// different type of node : stop search
					return elements;
				}
			} else if (child.getNodeType() == Node.TEXT_NODE) {
				// if spaces that's ok too
				if (!StringUtils.isWhitespace(child.getTextContent().replaceAll("\n", ""))) {
					return elements;
				}
			}

			child = child.getPreviousSibling();
		}
		return elements;
	}

}
