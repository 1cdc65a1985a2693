package com.brabedex.manager;

import com.brabedex.model.Embed;
import com.brabedex.model.EmbedMedia;
import com.brabedex.model.HotSpot;
import com.brabedex.model.HotSpotInfo;
import com.brabedex.model.ListItem;
import com.brabedex.model.ListWidget;
import com.brabedex.model.PhotoAction;
import com.brabedex.model.SlideImage;
import com.brabedex.model.SlideShowInfo;
import com.brabedex.model.Slideshow;

import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The interactivities (hotspots, slideshows, embedded media, list widgets) of the open issue's
 * pages, read from its issue.xml. A page without one kind has none of it here (null).
 */
public class InteractivityManager {

	private static final HashMap<String, HotSpot> hotSpots = new HashMap<String, HotSpot>();
	private static final HashMap<String, Slideshow> slideshows = new HashMap<String, Slideshow>();
	private static final HashMap<String, EmbedMedia> embedMedias = new HashMap<String, EmbedMedia>();
	private static final HashMap<String, ListItem> listItems = new HashMap<String, ListItem>();

	static void loadInteractivities(Element issue) {
		hotSpots.clear();
		slideshows.clear();
		embedMedias.clear();
		listItems.clear();
		for (Element page : getChildren(issue, "page")) {
			final String pageId = page.getAttribute("id");
			final HotSpot hotSpot = new HotSpot();
			hotSpot.pageid = pageId;
			for (Element element : getChildren(page, "hotspot")) {
				final HotSpotInfo info = new HotSpotInfo();
				info.id = element.getAttribute("id");
				info.type = element.getAttribute("type");
				info.url = element.getAttribute("url");
				info.isadvert = Boolean.parseBoolean(element.getAttribute("isadvert"));
				info.x1y1x2y2 = element.getAttribute("x1y1x2y2");
				hotSpot.hotspotinfo.add(info);
			}
			final Slideshow slideshow = new Slideshow();
			slideshow.pageid = pageId;
			for (Element element : getChildren(page, "slideshow")) {
				final SlideShowInfo info = new SlideShowInfo();
				info.id = element.getAttribute("id");
				info.type = element.getAttribute("type");
				info.swipedirection = element.getAttribute("swipedirection");
				info.x1y1x2y2 = element.getAttribute("x1y1x2y2");
				for (Element imageElement : getChildren(element, "slideimage")) {
					final SlideImage image = new SlideImage();
					image.fullimg = imageElement.getAttribute("fullimg");
					image.thumbimg = imageElement.getAttribute("thumbimg");
					image.photoaction = getPhotoActions(imageElement);
					info.slideImage.add(image);
				}
				slideshow.slideshowinfo.add(info);
			}
			final EmbedMedia embedMedia = new EmbedMedia();
			embedMedia.pageid = pageId;
			for (Element element : getChildren(page, "embed")) {
				final Embed embed = new Embed();
				embed.scrollable = element.getAttribute("scrollable");
				embed.swipedirection = element.getAttribute("swipedirection");
				embed.type = element.getAttribute("type");
				embed.x1y1x2y2 = element.getAttribute("x1y1x2y2");
				embed.fileurl = element.getAttribute("fileurl");
				embed.photoaction = getPhotoActions(element);
				embedMedia.embed.add(embed);
			}
			final ListItem listItem = new ListItem();
			for (Element element : getChildren(page, "listwidget")) {
				final ListWidget listWidget = new ListWidget();
				listWidget.id = element.getAttribute("id");
				listWidget.xywh = element.getAttribute("xywh");
				listWidget.filename = element.getAttribute("filename");
				listItem.listWidgets.add(listWidget);
			}
			if (!hotSpot.hotspotinfo.isEmpty()) {
				hotSpots.put(pageId, hotSpot);
			}
			if (!slideshow.slideshowinfo.isEmpty()) {
				slideshows.put(pageId, slideshow);
			}
			if (!embedMedia.embed.isEmpty()) {
				embedMedias.put(pageId, embedMedia);
			}
			if (!listItem.listWidgets.isEmpty()) {
				listItems.put(pageId, listItem);
			}
		}
	}

	private static Vector<PhotoAction> getPhotoActions(Element parent) {
		final Vector<PhotoAction> actions = new Vector<PhotoAction>();
		for (Element element : getChildren(parent, "photoaction")) {
			final PhotoAction action = new PhotoAction();
			action.action = element.getAttribute("action");
			action.xywh = element.getAttribute("xywh");
			actions.add(action);
		}
		return actions;
	}

	/** The child elements of the parent with that tag name. */
	static Vector<Element> getChildren(Element parent, String tagName) {
		final Vector<Element> children = new Vector<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tagName.equals(node.getNodeName())) {
				children.add((Element) node);
			}
		}
		return children;
	}

	public static HotSpot getCurrentPageHotSpots() {
		return hotSpots.get(IssueManager.getCurrentPageId());
	}

	public static Slideshow getCurrentPageSlideshow() {
		return getSlideshowForPageId(IssueManager.getCurrentPageId());
	}

	public static Slideshow getSlideshowForPageId(String pageId) {
		return slideshows.get(pageId);
	}

	public static EmbedMedia getCurrentPageEmbedMedia() {
		return embedMedias.get(IssueManager.getCurrentPageId());
	}

	public static ListItem getCurrentPageListWidgetItem() {
		return listItems.get(IssueManager.getCurrentPageId());
	}
}
