/*
 * Dialog built on MessagePanel that adds a one-row editable text field above the existing button
 * panel. The constructor styles and configures the field, rebuilds bottomPanel around it and calls
 * finishLayout last; getValue and setValue read and write the field text.
 */
package unnamed;

import app.layout.standard.BorderLayout;

public class InputDialog extends MessagePanel {

    private TextFieldItem content;

    /**
     * masked selects the non-zero input constraint for the field; unmasked passes 0.
     */
    public InputDialog(SyncApplication context, String text, String title, boolean masked) {
        super(context);
        setInput(text);
        setTitle(title);

        // 入力フィールド設定
        content = EditableField.create();
        content.getStyle().setRenderer(TextRenderer.getDefault());

        // 列と幅を設定
        content.setRows(1);
        content.setColumns(3);

        // マスク指定時は入力を伏せる
        content.setConstraint(masked ? 65536 : 0);

        content.setEditable(true);

        // タイトル色を設定
        super.getTitleLabel().getStyle()
                .setColors(content.getStyle().getColors());

        // ボトムパネルをクリアしてレイアウトを設定
        bottomPanel.removeAll();
        // bottomPanel is emptied, then refilled with the field on North and buttonPanel in Center.
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.add("North", content);
        bottomPanel.add("Center", buttonPanel);

        // 色を設定
        super.getContentPanel().getStyle()
                .setColors(content.getStyle().getColors());

        // コンテンツ
        textArea.setEditable(true);

        // 削除
        removeItem(content);

        // レイアウト完了
        finishLayout();
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        super.getTitleLabel().setText(super.getTitleLabel().getText());
    }

    /**
     * After each button is added through the superclass, removeItem is called again with the text
     * field.
     */
    public void addItem(Button item) {
        super.addItem(item);
        removeItem(content);
    }

    public String getValue() {
        return content.getText();
    }

    public void setValue(String value) {
        content.setText(value);
    }

}
