/*
 * Supplies BaseDataFragment, via getUrl, with a fixed URL for the tournaments page.
 */
package net.lorravik.chess960;

public class TournamentsFragment extends BaseDataFragment {
    @Override
    protected String getUrl() {
        return "https://chessdata.example/app/tournaments.html";
    }
}
