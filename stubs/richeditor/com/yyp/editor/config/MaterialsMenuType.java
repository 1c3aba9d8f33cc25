// Stand-in for RichEditor (com.yyp.editor): ids of the "materials" menu items.
package com.yyp.editor.config;

public final class MaterialsMenuType {
    public static final int MATERIALS_IMAGE = 1;

    private MaterialsMenuType() {
    }
}
