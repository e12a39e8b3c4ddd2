package ls.wizzbe.tablette.utils.media;

/** 
 * Listener simple pour le lecteur de media
 */
public interface IMediaListener
{
    /**
     * pBUfferingState holds an error description after a failure, and null otherwise.
     */
    void onLoaded(Boolean pOnLoaded, String pBUfferingState);

    void onPlayStopClick(Boolean isIsPlaying);
}
