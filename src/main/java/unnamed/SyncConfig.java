/*
 * Holds one sync setup as string values under string keys in a Hashtable, storing booleans as "1"
 * or "0" and numbers as decimal text. It also keeps a static registry that maps names to setups.
 * loadProfiles rebuilds that registry from a table of setting tables kept in AppContext.
 * setProfile validates a setup and then registers it, or removes an entry when given null. It then
 * calls saveProfiles, which writes every entry's settings back and either flushes the store or
 * schedules a write. validate checks a setup against the bookmark names known to ConfigNode.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * profile is a place holder for the characteristics of one sync setup.
 */
public class SyncConfig {

    private static Logger log = Logger.getLogger(SyncConfig.class);
    /**
     * Shared by every static method, each of which locks on this table, so loads, saves, lookups
     * and updates do not interleave.
     */
    private static Hashtable profiles = new Hashtable();

    private Hashtable settings = new Hashtable( 10 );

    /**
     * Gives a default to every key the accessors read, so getters such as getContinuousInterval
     * find a value on a fresh object.
     */
    public SyncConfig() {
        this.settings = new Hashtable();
        setEntryName( "mysync" );
        setSourceServer( "NONE" );
        setTargetServer( "NONE" );
        setSyncFilter( "NONE" );
        setStateDirName( "state-dir.example" );
        setContinuousInterval( 20 );
        setAskBeforeOverwrite( true );
        setContinuousSync( false );
        setQualityControl( false );
        setQualityControlValue( "80" );
        setMove( false );
    }

    SyncConfig( Hashtable prof ) {
        // Defaults are set first and then overwritten by every entry of prof, so keys missing from
        // a stored profile keep their defaults. For example, a table holding only SOURCE_SERVER
        // yields interval 20 with ask-before-overwrite on.
        this();
        for( Enumeration keys = prof.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            settings.put( key, prof.get( key ) );
        }
    }

    public Hashtable getSettings() {
        return settings;
    }


    public String getQualityControlValue() {
        // Falls back to "80" when the key is absent, the same value the constructor sets.
        return settings.get( "QUALITYCONTROL_VALUE" ) == null ? "80" : (String)settings.get( "QUALITYCONTROL_VALUE" );
    }


    public void setQualityControlValue( String qc ) {
        setSetting( "QUALITYCONTROL_VALUE", qc.trim() );
    }


    public void setQualityControl( boolean qc ) {
        settings.put( "QUALITYCONTROL", qc ? "1" : "0" );
    }


    public boolean isQualityControl() {
        // True only when the stored value is exactly "1"; a missing key or any other string reads
        // as false, the same rule used by the other boolean getters.
        return settings.get( "QUALITYCONTROL" ) != null && settings.get( "QUALITYCONTROL" ).equals( "1" );
    }


    public boolean isAskBeforeOverwrite() {
        return settings.get( "ASK_BEFORE_OVERWRITE" ) != null && settings.get( "ASK_BEFORE_OVERWRITE" ).equals( "1" );
    }


    public void setAskBeforeOverwrite( boolean cs ) {
        settings.put( "ASK_BEFORE_OVERWRITE", cs ? "1" : "0" );
    }


    public boolean isContinuousSync() {
        return settings.get( "CONTINUOUS_SYNC" ) != null && settings.get( "CONTINUOUS_SYNC" ).equals( "1" );
    }


    public void setContinuousSync( boolean cs ) {
        settings.put( "CONTINUOUS_SYNC", cs ? "1" : "0" );
    }


    public boolean isMove() {
        return settings.get( "MOVE" ) != null && settings.get( "MOVE" ).equals( "1" );
    }


    public void setMove( boolean move ) {
        settings.put( "MOVE", move ? "1" : "0" );
    }


    public String getSourceServer() {
        return (String)settings.get( "SOURCE_SERVER" );
    }


    public String getTargetServer() {
        return (String)settings.get( "TARGET_SERVER" );
    }


    public void setSourceServer( String s ) {
        setSetting( "SOURCE_SERVER", s );
    }


    public String getSyncFilter() {
        return (String)settings.get( "SYNC_FILTER" );
    }


    public void setSyncFilter( String sf ) {
        setSetting( "SYNC_FILTER", sf );
    }

    public void setTargetServer( String s ) {
        setSetting( "TARGET_SERVER", s );
    }


    public void setStateDirName( String sn ) {
        setSetting( "STATE_DIR_NAME", sn.trim() );
    }


    public String getStateDirName() {
        return getSetting( "STATE_DIR_NAME" );
    }


    public void setContinuousInterval( int sn ) {
        setSetting( "CONTINUOUS_INTERVAL", "" + sn );
    }


    public int getContinuousInterval() {
        // Integer.parseInt throws NumberFormatException if the stored text is absent or not a
        // decimal integer.
        return Integer.parseInt( getSetting( "CONTINUOUS_INTERVAL" ) );
    }


    public void setEntryName( String name ) {
        setSetting( "ENTRY_NAME", name );
    }


    public String getEntryName() {
        return getSetting( "ENTRY_NAME" );
    }


    private void setSetting( String key, String value ) {
        // A null value removes the key instead of storing it, so the matching getter then returns
        // null.
        if( value == null ) settings.remove( key );
        else settings.put( key, value );
    }


    private String getSetting( String key ) {
        return (String)settings.get( key );
    }


    public static final void loadProfiles() {
        synchronized( profiles ) {
            // Expects a table mapping each profile name to its settings table. The registry is
            // cleared first so that names no longer stored disappear.
            Hashtable sync = (Hashtable)AppContext.get( "_39" );
            profiles.clear();
            Enumeration en = sync.keys();
            int sz = sync.size();
            for( int i = 0; i < sz; i++ ) {
                String name = (String)en.nextElement();
                profiles.put( name, new SyncConfig( (Hashtable)sync.get( name ) ) );
            }
        }
    }


    public static final void saveProfiles( boolean sync ) {
        synchronized( profiles ) {
            Hashtable stored = new Hashtable();
            String[] policyNames = getProfileNames();
            for( int pi = 0; pi < policyNames.length; pi++ ) {
                // Each name maps to the profile's own settings table as returned by getSettings.
                stored.put( policyNames[pi], getProfile( policyNames[pi] ).getSettings() );
            }
            AppContext.put( "_39", stored );
            // true flushes the store at once; false calls schedule on it instead.
            if( sync ) 
                AppContext.getStore().flush();
            else 
                AppContext.getStore().schedule();
        }
    }


    public static String[] getProfileNames() {
        synchronized( profiles ) {
            // Snapshot taken under the lock, so its length matches the registry at that moment and
            // later changes do not alter the returned array.
            String[] names = new String[profiles.size()];
            Enumeration keys = profiles.keys();
            for( int i = 0; i < names.length; i++ ) {
                names[i] = (String)keys.nextElement();
            }
            return names;
        }
    }


    public static SyncConfig getProfile( String name ) {
        synchronized( profiles ) {
            return (SyncConfig)profiles.get( name );
        }
    }


    /**
     * throws exception if profile is invalid
     */
    public void validate() throws CodedException2 
    {
        // Both server names must appear among the names ConfigNode lists; both are checked in a
        // single pass over that list.
        String[] bm = ConfigNode.listNames();
        boolean sfound = false;
        boolean dfound = false;
        for( int i = 0; i < bm.length; i++ ) {
            if( bm[i].equals( getSetting("SOURCE_SERVER") ) ) sfound = true;
            if( bm[i].equals( getSetting("TARGET_SERVER") ) ) dfound = true;
        }
        if( !sfound )
            throw new CodedException2( 76, "Invalid sync setup. Not found: " + getSetting("SOURCE_SERVER") );
        if( !dfound )
            throw new CodedException2( 76, "Invalid sync setup. Not found: " + getSetting("TARGET_SERVER") );
        // same bookmark on both sides: the base dirs must differ.
        if( getSetting("SOURCE_SERVER").equals( getSetting("TARGET_SERVER") ) ) {
            // Reached only when both sides name the same bookmark; the setup is then rejected if
            // the two base directory entries are equal.
            ConfigNode source = ConfigNode.find(getSetting("SOURCE_SERVER"));
            ConfigNode target = ConfigNode.find(getSetting("TARGET_SERVER"));
            String sourceDir = source.get( ConfigNode.BASE_DIR );
            String targetDir = target.get( ConfigNode.BASE_DIR );
            if( sourceDir.equals( targetDir ) )
                throw new CodedException2( 76, "Invalid sync setup. Basedirs match: " + getSetting("SOURCE_SERVER") );
        }
        // the state dir must not be empty.
        if( getSetting("STATE_DIR_NAME").equals( "" ) )
            throw new CodedException2( 76, "Invalid sync setup. Empty state dir not allowed." );
        // Accepts 0 through 100 inclusive: "80" passes, while "101" and "-1" fail with the
        // out-of-range message. That exception is a CodedException2, not a NumberFormatException,
        // so the catch below does not replace it. Only non-numeric text such as "abc" gets the
        // invalid-value message.
        try                                                                    {
            int value = Integer.parseInt( getQualityControlValue() );
            if ((value < 0) || (value > 100)) {
                throw new CodedException2( 76, "Invalid sync setup. Quality control value out of range." );
            }
        }
        catch (NumberFormatException ex) {
            throw new CodedException2( 76, "Invalid sync setup. Invalid quality control value.");
        }
    }

    public static void setProfile( String name, SyncConfig profile, boolean sync ) 
        throws CodedException2 
    {
        synchronized( profiles ) {
            // a null profile removes the entry
            if( profile == null ) profiles.remove( name );
            else {
                // Validation runs before the put, so an invalid setup throws, is never registered,
                // and saveProfiles is skipped.
                profile.validate();
                profiles.put( name, profile );
            }
        }
        // Called after leaving the synchronized block, since saveProfiles takes the registry lock
        // itself; a removal is saved the same way as an addition.
        saveProfiles(sync);
    }

    public String toString() {
        StringBuffer r = new StringBuffer();
        r.append( "Source: " );
        r.append( getSetting("SOURCE_SERVER") );
        r.append( "\n" );
        // A null result from find is reported as a missing bookmark rather than failing; a null or
        // empty base directory is shown as Default.
        ConfigNode source = ConfigNode.find(getSetting("SOURCE_SERVER"));
        if( source == null ) {
            r.append( "Source bookmark missing!" );
            r.append( "\n" );
        } else {
            r.append( "Dir: " );
            String source_dir = source.get( ConfigNode.BASE_DIR );
            if( source_dir == null || source_dir.length() == 0 ) source_dir = "Default";
            r.append( source_dir );
            r.append( "\n" );
        }
        r.append( "Target: " );
        r.append( getSetting("TARGET_SERVER") );
        r.append( "\n" );
        ConfigNode target = ConfigNode.find(getSetting("TARGET_SERVER"));
        if( target == null ) {
            r.append( "Target bookmark missing!" );
            r.append( "\n" );
        } else {
            r.append( "Dir: " );
            String target_dir = target.get( ConfigNode.BASE_DIR );
            if( target_dir == null || target_dir.length() == 0 ) target_dir = "Default";
            r.append( target_dir );
            r.append( "\n" );
        }
        r.append( "Filter: ");
        r.append( getSetting("SYNC_FILTER") );
        r.append( "\n" );
        r.append( "Continuous: " );
        r.append( isContinuousSync() ? "Yes" : "No" );
        r.append( "\n" );
        r.append( "Move: " );
        r.append( isMove() ? "Yes" : "No" );
        r.append( "\n" );
        return r.toString();
    }

}
