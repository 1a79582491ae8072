// Stand-in for the MRGS SDK's MRGSServerData (game server): the data its caller set, handed to the delegate.
package ru.pelraro.mrgservice;

public class MRGSServerData {
    public static MRGSMap serverData = new MRGSMap();
    public static MRGSMap promoBanners = new MRGSMap();

    public interface MRGSServerDataDelegate {
        void loadServerDataDidFinished(MRGSMap response);

        void loadPromoBannersDidFinished(MRGSMap response);
    }
}
