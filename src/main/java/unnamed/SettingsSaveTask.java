/*
 * Background task that saves the settings dialog, then applies and persists settings read from
 * AppContext: skin scheme, log level and log limit. execute runs these steps in a fixed order and
 * ends by storing a status text that getResult returns.
 */
package unnamed;

import ui.skin.Skins;

public class SettingsSaveTask extends AbstractTask {

    private SettingsDialog settings;
    private String statusMessage;

    public SettingsSaveTask(SyncApplication context, SettingsDialog settings) {
        super(context);
        this.settings = settings;
    }

    /**
     * Settings are saved first; AppContext values are read only afterward, and the store flush and
     * storeSecret come last.
     */
    public void execute() throws CodedException2 {
        this.setStatus("Saving settings ..");

        // 設定
        getSettings().saveSettings();

        // スキンによる設定
        Skins.getInstance().getPainter().setScheme(
                AppContext.getBoolean("_58"));

        // ログレベル設定
        if (((Integer) AppContext.get("_36")).intValue() != Logger.getLogLevel()) {
            Logger.setLevel(((Integer) AppContext.get("_36")).intValue());
        }

        // ログリミット設定
        if (((Integer) AppContext.get("_3")).intValue() != (Logger.getLogLimit())) {
            // The limit is clamped to 30..2500 and written back, so 10 becomes 30 and 5000 becomes
            // 2500.
            int limit = ((Integer) AppContext.get("_3")).intValue();

            if (limit < 30)
                limit = 30;
            else if (limit > 2500)
                limit = 2500;

            Logger.setOutput(limit);
            AppContext.put("_3", limit);
        }

        // ストアによるフラッシュ
        AppContext.getStore().flush();

        // ランダムソースを永続化
        AppContext.app.storeSecret();

        // ステータスメッセージ設定
        this.statusMessage = "Settings saved.";
    }

    public String getResult() {
        return statusMessage;
    }

    /**
     * The task is neither blocking nor cancellable.
     */
    public boolean isBlocking() {
        return false;
    }

    public boolean isCancellable() {
        return false;
    }

    public SettingsDialog getSettings() {
        return settings;
    }

    public void showSettings() {
        getSettings().show();
    }

    /**
     * This task supplies no file systems and returns null.
     */
    public AbstractFileSystem[] getFileSystems() {
        return null;
    }
}
