/*
 * Records which selection dialog is open, so that list picks change the right setting.
 */
package unnamed;

enum SettingType
{
    /** 字体大小设置 */
    FONT_SIZE_SETTING,
    /** 图片下载设置 */
    IMAGE_LOAD_SETTING;
}
