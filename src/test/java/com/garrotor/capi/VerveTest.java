package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The content SDK stand-in reading feeds written to temp files. */
@RunWith(RobolectricTestRunner.class)
public class VerveTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Verve verve;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        Verve.setExecutor(Runnable::run);
        verve = new Verve(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Verve.setExecutor(null);
    }

    private File feed(String json) throws Exception {
        File file = tmp.newFile("feed.json");
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        verve.setFeedLocation(file.getPath());
        return file;
    }

    private Object hierarchy() {
        verve.ensureHierarchy(new HierarchyListener() {
            @Override
            public void onHierarchyRecieved(DisplayBlock root) {
                answers.add(root);
            }

            @Override
            public void onHierarchyFailed(VerveError error) {
                answers.add(error);
            }
        });
        return answer();
    }

    private ContentResponse page(DisplayBlock block, int pageNum) {
        verve.getContent(block, pageNum, new ContentListener() {
            @Override
            public void onContentRecieved(ContentResponse response) {
                answers.add(response);
            }

            @Override
            public void onContentFailed(VerveError error) {
                answers.add(error);
            }
        });
        return (ContentResponse) answer();
    }

    private List<String> search(String query, boolean offline) {
        SearchRequest request = new SearchRequest(null, query);
        request.setSearchOffline(offline);
        verve.search(request, new SearchListener() {
            @Override
            public void onSearchFinished(SearchResponse response) {
                answers.add(response);
            }

            @Override
            public void onSearchFailed(VerveError error) {
                answers.add(error);
            }
        });
        List<String> guids = new ArrayList<>();
        for (ContentItem item : ((SearchResponse) answer()).getItems()) {
            guids.add(item.getGuid());
        }
        return guids;
    }

    /** Answers come on the main looper, never inline. */
    private Object answer() {
        assertTrue(answers.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    @Test
    public void nestedGroupsGiveTheTreeWithParentIds() throws Exception {
        feed("{'hierarchy': {'name': 'Menu', 'children': ["
                + "{'name': 'News', 'children': [{'name': 'Top', 'type': 'NewsModule', 'contentType': 'Editorial'}]},"
                + "{'name': 'Saved', 'type': 'savedNews'}]}}");

        DisplayBlock root = (DisplayBlock) hierarchy();

        DisplayBlock news = root.getDisplayBlocks().get(0);
        DisplayBlock top = news.getDisplayBlocks().get(0);
        DisplayBlock saved = root.getDisplayBlocks().get(1);
        assertEquals(0, root.getParentId());
        assertEquals(root.getId(), news.getParentId());
        assertEquals(news.getId(), top.getParentId());
        assertEquals(root.getId(), saved.getParentId());
        assertTrue(top.getDisplayBlocks().isEmpty());
        assertEquals("", saved.getXmlUrl());
        assertSame(top, verve.findBlockById(top.getId()));
        assertSame(root, verve.getMenuHierarchy());
    }

    @Test
    public void pagesSplitAt21() throws Exception {
        StringBuilder items = new StringBuilder("{'guid': 'i0', 'media': [{'url': 'p.png', 'type': 'image/png'}]}");
        for (int i = 1; i < 23; i++) {
            items.append(", {'guid': 'i").append(i).append("'}");
        }
        File file = feed("{'hierarchy': {'name': 'Menu', 'children': [{'name': 'All', 'type': 'NewsModule', 'items': [" + items + "]}]}}");
        DisplayBlock all = ((DisplayBlock) hierarchy()).getDisplayBlocks().get(0);

        ContentResponse first = page(all, 0);
        ContentResponse second = page(all, 1);

        assertEquals(21, first.getItems().size());
        assertEquals(0, first.getPageNum());
        assertEquals(2, second.getItems().size());
        assertEquals("i21", second.getItems().get(0).getGuid());
        assertEquals(new File(file.getParentFile(), "p.png").toURI().toString(),
                first.getItems().get(0).getMediaItems().get(0).getUrl());
    }

    @Test
    public void offlineSearchMatchesLoadedTitlesAndBodies() throws Exception {
        feed("{'hierarchy': {'name': 'Menu', 'children': ["
                + "{'name': 'A', 'type': 'NewsModule', 'items': ["
                + "{'guid': 'title', 'title': 'River rises', 'body': '<p>Rain</p>'},"
                + "{'guid': 'body', 'title': 'Storm', 'body': '<p>The <b>river</b> bank</p>'},"
                + "{'guid': 'none', 'title': 'Budget', 'body': '<p>Money</p>'}]},"
                + "{'name': 'B', 'type': 'NewsModule', 'items': [{'guid': 'unread', 'title': 'River walk'}]}]}}");
        page(((DisplayBlock) hierarchy()).getDisplayBlocks().get(0), 0);

        assertEquals(List.of("title", "body"), search("rIVER", true));
        assertEquals(List.of(), search("  ", true));
        assertEquals(List.of("title", "body", "unread"), search("river", false));
    }

    @Test
    public void aMissingOrBrokenFeedFailsTheHierarchy() throws Exception {
        verve.setFeedLocation(new File(tmp.getRoot(), "missing.json").getPath());
        assertEquals(VerveError.FEED_UNAVAILABLE, ((VerveError) hierarchy()).getCode());

        feed("{'hierarchy': ");
        assertEquals(VerveError.FEED_INVALID, ((VerveError) hierarchy()).getCode());
        assertNull(verve.getMenuHierarchy());
    }
}
