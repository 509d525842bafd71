package unnamed;

/**
 * The known hosts: one "host type base64-key" line per entry, kept as text in the key
 * repository's record. check compares a server's host key with them and, as
 * StrictHostKeyChecking says, asks the user before an unknown key is stored; a changed key is
 * refused.
 */
public class KnownHosts
{
    private static final Logger log = Logger.getLogger(KnownHosts.class);

    private final HostKeyRepository repository;
    /**
     * Three parallel lists: index i of each describes one entry. Add and remove in all three
     * together.
     */
    private final ObjectList hosts = new ObjectList();
    private final ObjectList types = new ObjectList();
    private final ObjectList keys = new ObjectList();

    public KnownHosts(HostKeyRepository repository)
    {
        this.repository = repository;
        load();
    }

    private synchronized void load()
    {
        hosts.clear();
        types.clear();
        keys.clear();
        // Without a repository or a stored record, the lists stay empty.
        byte[] text = repository == null ? null : repository.getKnownHosts();
        if (text == null)
        {
            return;
        }
        // Lines are split on '\n'; trim also drops the '\r' of CRLF text.
        String s = ByteCodec.decode(text);
        int start = 0;
        while (start < s.length())
        {
            int end = s.indexOf('\n', start);
            if (end < 0)
            {
                end = s.length();
            }
            String line = s.substring(start, end).trim();
            // Moves past the newline; a last line with no newline ends at the end of the text.
            start = end + 1;
            int a = line.indexOf(' ');
            int b = a < 0 ? -1 : line.indexOf(' ', a + 1);
            // Needs host, type and key separated by single spaces. Blank and '#' lines are
            // skipped, as is text after the key.
            if (line.length() == 0 || line.charAt(0) == '#' || b < 0)
            {
                continue;
            }
            try
            {
                int c = line.indexOf(' ', b + 1);
                // The key is decoded before any add, so a bad base64 field adds nothing and the
                // lists stay aligned.
                byte[] key = ByteCodec.decodeBase64(c < 0 ? line.substring(b + 1) : line.substring(b + 1, c));
                hosts.add(line.substring(0, a));
                types.add(line.substring(a + 1, b));
                keys.add(key);
            }
            catch (Exception e)
            {
                log.warn("bad known hosts line skipped", e);
            }
        }
    }

    private void save()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hosts.size(); i++)
        {
            sb.append(hosts.get(i)).append(' ').append(types.get(i)).append(' ');
            // Rewrites the whole record from the lists; lines that load skipped, such as '#'
            // lines, are not written back.
            sb.append(ByteCodec.decode(ByteCodec.encodeBase64((byte[]) keys.get(i)))).append('\n');
        }
        if (repository != null)
        {
            repository.setKnownHosts(ByteCodec.encode(sb.toString()));
        }
    }

    /**
     * The known host keys, named by host.
     */
    public synchronized SshPublicKey[] getEntries()
    {
        SshPublicKey[] a = new SshPublicKey[hosts.size()];
        for (int i = 0; i < a.length; i++)
        {
            try
            {
                // "ssh-dss" maps to 1, every other type to 2.
                a[i] = new SshPublicKey((String) hosts.get(i), "ssh-dss".equals(types.get(i)) ? 1 : 2,
                    (byte[]) keys.get(i));
            }
            catch (SshException e)
            {
                // cannot happen with a type given
            }
        }
        return a;
    }

    /**
     * Removes the entry of host with this type and key.
     */
    public synchronized void remove(String host, String type, byte[] blob)
    {
        // Runs backwards so removeAt does not shift entries not yet checked; every matching
        // duplicate goes.
        for (int i = hosts.size() - 1; i >= 0; i--)
        {
            if (hosts.get(i).equals(host) && types.get(i).equals(type)
                && ByteCodec.bytesEqual((byte[]) keys.get(i), blob))
            {
                hosts.removeAt(i);
                types.removeAt(i);
                keys.removeAt(i);
            }
        }
        save();
    }

    /**
     * Adds a host key and stores the list.
     */
    public synchronized void add(String host, String type, byte[] blob)
    {
        // Appends without looking for an existing entry.
        hosts.add(host);
        types.add(type);
        keys.add(blob);
        save();
    }

    /**
     * Checks a server's host key. A known key passes; a different key for the host throws;
     * an unknown key is stored, after asking the user when strict is "ask" (refused with
     * "yes").
     */
    public void check(String host, String type, byte[] blob, String strict, LoginInfo info)
        throws SshException
    {
        boolean changed = false;
        synchronized (this)
        {
            // Reloads first, so entries stored through another instance on the same repository
            // count.
            load();
            for (int i = 0; i < hosts.size(); i++)
            {
                if (hosts.get(i).equals(host) && types.get(i).equals(type))
                {
                    if (ByteCodec.bytesEqual((byte[]) keys.get(i), blob))
                    {
                        return;
                    }
                    // The loop goes on, since a later entry for the same host and type may still
                    // hold this key.
                    changed = true;
                }
            }
        }
        // Everything from here runs outside the lock, so the question to the user blocks no other
        // caller.
        String fingerprint = new ByteCodec().toDisplayString(blob);
        if (changed)
        {
            throw new SshException("WARNING: REMOTE HOST IDENTIFICATION HAS CHANGED! The " + type
                + " host key of " + host + " differs from the known one: " + fingerprint);
        }
        // "yes" refuses every unknown key. Any value other than "yes" or "ask" stores the key
        // without asking.
        if ("yes".equals(strict))
        {
            throw new SshException("reject HostKey: " + host);
        }
        if ("ask".equals(strict))
        {
            String answer = info == null ? null : info.askChoice("Host Key",
                "The authenticity of host '" + host + "' can't be established.\n" + type
                + " key fingerprint is\n" + fingerprint + "\nAre you sure you want to continue connecting?",
                new String[] {"Yes", "No"}, 1);
            // Anything but "Yes" refuses, including null when there is no info.
            if (!"Yes".equals(answer))
            {
                throw new SshException("reject HostKey: " + host);
            }
        }
        add(host, type, blob);
    }
}
