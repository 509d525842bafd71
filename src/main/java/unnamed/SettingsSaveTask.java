package unnamed;

import ui.skin.Skins;

public class SettingsSaveTask extends TaskControl {

    private ButtonSet settings;
    private String statusMessage;

    public SettingsSaveTask(Application context, ButtonSet buttonSet) {
        super(context);
        this.settings = buttonSet;
    }

    public void saveSettings() throws CodedException2 {
        this.setStatus("Saving settings ..");

        // 設定
        getSettings().commitFields();
        getSettings().commitProxy();
        getSettings().commitLogs();

        // スキンによる設定
        Skins.getInstance().getSettingsProvider().setValue(
                AppContext.getBoolean("_58"));

        // ログレベル設定
        if (((Integer) AppContext.get("_36")).intValue() != Logger.getLogLevel()) {
            Logger.setLogLevel(((Integer) AppContext.get("_36")).intValue());
        }

        // ログリミット設定
        if (((Integer) AppContext.get("_3")).intValue() != (Logger.getLogLimit())) {
            int limit = (Integer) AppContext.get("_3");

            if (limit < 30)
                limit = 30;
            else if (limit > 2500)
                limit = 2500;

            Logger.setLogLimit(limit);
            AppContext.put("_3", limit);
        }

        // ストアによるフラッシュ
        AppContext.getStore().flush();

        // ランダムソースを永続化
        AppContext.randomSource.persist();

        // ステータスメッセージ設定
        this.statusMessage = "Settings saved.";
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isRetryable() {
        return false;
    }

    public void showSettings() {
        PageDialog d = new PageDialog(getSettings());
        d.show();
    }

    public AbstractFileSystem[] getSubTasks() {
        return null;
    }
}
