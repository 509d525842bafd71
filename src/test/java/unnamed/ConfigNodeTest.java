package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The address book in the "bookmarks" store: bookmarks, proxies and the per-type history are kept
 * apart, survive a reload, and the lookups return them.
 */
public class ConfigNodeTest extends CoreFixture {

    private static ConfigNode sftp(String name, String key) {
        ConfigNode node = new ConfigNode(ConfigNode.SFTP);
        node.set(ConfigNode.NAME, name);
        node.set(ConfigNode.HOST, "127.0.0.1");
        // An empty port reloads as 22, as asserted below.
        node.set(ConfigNode.PORT, "");
        node.set(ConfigNode.USER, "me");
        node.set(ConfigNode.PRIVATE_KEY, key);
        return node;
    }

    @Test
    public void savedNodesReloadWithTypeAndProperties() throws Exception {
        ConfigNode.save(sftp("server", "key1"));
        ConfigNode proxy = new ConfigNode(ConfigNode.PROXY_SOCKS5);
        proxy.set(ConfigNode.NAME, "socks");
        ConfigNode.save(proxy);
        // Same name as the first node, but it has a last-used time. It goes to the per-type
        // history and does not replace the bookmark, so find("server") still gives key1.
        ConfigNode last = sftp("server", "NONE");
        last.setLastUsed(1000L);
        last.set(ConfigNode.LABEL, "today[SFTP]");
        ConfigNode.save(last);

        CoreFixture.reload();
        ConfigNode found = ConfigNode.find("server");
        assertEquals(ConfigNode.SFTP, found.getType());
        assertEquals("127.0.0.1", found.get(ConfigNode.HOST));
        // The value set as PRIVATE_KEY reads back under IDENTITY_KEY.
        assertEquals("key1", found.get(ConfigNode.IDENTITY_KEY));
        assertEquals(new Integer(22), found.getPort());
        assertArrayEquals(new String[] {"server"}, ConfigNode.listNames());
        assertArrayEquals(new String[] {"socks"}, ConfigNode.listNames(4));
        assertEquals("today[SFTP]", ConfigNode.findByType(ConfigNode.SFTP).getLabel());
        assertEquals(1, ConfigNode.loadAll(2).length);
        assertNull(ConfigNode.findByType(ConfigNode.FTP));
        assertEquals("server", ConfigNode.findByIdentity("key1").getName());
        assertNull(ConfigNode.find("missing"));
    }
}
