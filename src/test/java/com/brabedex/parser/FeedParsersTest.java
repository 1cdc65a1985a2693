/*
 * Checks the two RSS parsers against inline markup and the feed files under
 * stubs/server-data/feeds. The description parser keeps only the text, collapses whitespace, and
 * takes the first img src as the thumbnail. The feed parser gives each item's title, link, image
 * and raw description, and returns null for 8.xml.
 */
package com.brabedex.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabedex.model.RssFeedItem;

import java.io.File;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParsersTest {

	@Test
	public void descriptionParserTakesTheTextAndTheFirstImage() throws Exception {
		final RssFeedDescriptionSAXParser parser = new RssFeedDescriptionSAXParser();

		parser.parse("<p>Arroz <b>con</b>\n leche</p><img src=\"a.png\"/><p>fin</p><img src=\"b.png\"/>");

		// Tags are dropped, the newline and space collapse to one space, and the text of the next
		// paragraph joins after a space.
		assertEquals("Arroz con leche fin", parser.description);
		// Only the first image counts; b.png is ignored.
		assertEquals("a.png", parser.thumbnailUrl);
	}

	@Test
	public void feedFileGivesItsItemsWithImagesFromImgSrcOrTheDescription() {
		// A file URI lets the parser read the local file as it would a URL.
		final Vector<RssFeedItem> items = IndividualRssFeedParser.getFeedItemsList(new File("stubs/server-data/feeds/7.xml").toURI().toString());

		assertEquals(3, items.size());
		assertEquals("Paella valenciana paso a paso", items.get(0).title);
		assertEquals("https://www.magazine-platform.example/img/paella.png", items.get(0).imageUrl);
		assertEquals("https://www.example.com/recetas/gazpacho", items.get(1).itemUrl);
		assertEquals("https://www.magazine-platform.example/img/x.png", items.get(1).imageUrl);
		// The description keeps its markup.
		assertEquals("<p>Fresco, rápido y sin cocinar.</p>", items.get(1).description);
		assertNull(IndividualRssFeedParser.getFeedItemsList(new File("stubs/server-data/feeds/8.xml").toURI().toString()));
	}
}
