/*
 * Gives BaseDataFragment a fixed page address by overriding getUrl.
 */
package net.lorravik.chess960;

public class AnnouncementFragment extends BaseDataFragment {
    @Override
    protected String getUrl() {
        return "https://chessdata.example/app/announcement.html";
    }
}
