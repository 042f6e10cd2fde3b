// Finds the inline ad placeholder of the story (#vrv-inline-ad, from v2_story_inline_fragment.html)
// and tells the app where it is: top and height in CSS pixels, through the object the article
// web view adds as "DetailsWebViewAdPosition" (setWebObjectPosition(top, height)).
function vrvReportInlineAdPosition() {
    var placeholder = document.getElementById('vrv-inline-ad');
    if (!placeholder || !window.DetailsWebViewAdPosition) {
        return;
    }
    var rect = placeholder.getBoundingClientRect();
    var scrollTop = window.pageYOffset || document.documentElement.scrollTop || 0;
    window.DetailsWebViewAdPosition.setWebObjectPosition(Math.round(rect.top + scrollTop), Math.round(rect.height));
}

// Set as the body's onLoad by the app; true when the placeholder holds the native middle ad.
function bodyOnLoad(isNativeAd) {
    vrvReportInlineAdPosition();
}

// Called by the app once the native middle ad is loaded: the placeholder takes the ad's size
// (300 x 250) and its place is told again.
function setMiddleMraidAdLoadedSize(deviceInfo) {
    var placeholder = document.getElementById('vrv-inline-ad');
    if (placeholder) {
        placeholder.style.width = '300px';
        placeholder.style.height = '250px';
    }
    vrvReportInlineAdPosition();
}
