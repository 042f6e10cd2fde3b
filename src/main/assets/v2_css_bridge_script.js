// Loaded when the app has a stylesheet. The app writes the stylesheet's fonts, sizes and colours
// into the page's style itself; this only marks the page as styled that way.
document.documentElement.setAttribute('data-css-bridge', 'true');
