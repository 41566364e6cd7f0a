/*
 * Bridge between the SDK and a VPAID 2.0 creative (the script that defines getVPAIDAd()). The SDK
 * calls avoVpaid.initAd, startAd, pauseAd and resumeAd; each event of the creative reaches the SDK
 * as avoVpaidNative.onEvent(name, JSON array of its arguments).
 */
var avoVpaid = (function () {
    var EVENTS = ['AdLoaded', 'AdStarted', 'AdStopped', 'AdSkipped', 'AdImpression', 'AdVideoStart',
        'AdVideoFirstQuartile', 'AdVideoMidpoint', 'AdVideoThirdQuartile', 'AdVideoComplete',
        'AdClickThru', 'AdPaused', 'AdPlaying', 'AdUserClose', 'AdError', 'AdLog'];
    var ad = null;

    function send(name, args) {
        window.avoVpaidNative.onEvent(name, JSON.stringify(Array.prototype.slice.call(args || [])));
    }

    function creative() {
        if (ad === null) {
            if (typeof window.getVPAIDAd !== 'function') {
                send('AdError', ['The creative defines no getVPAIDAd()']);
                return null;
            }
            ad = window.getVPAIDAd();
            EVENTS.forEach(function (name) {
                ad.subscribe(function () {
                    send(name, arguments);
                }, name);
            });
        }
        return ad;
    }

    function call(method, args) {
        var vpaid = creative();
        if (vpaid === null) {
            return;
        }
        try {
            vpaid[method].apply(vpaid, args || []);
        } catch (e) {
            send('AdError', [method + ': ' + e]);
        }
    }

    return {
        initAd: function (width, height) {
            if (creative() !== null && ad.handshakeVersion) {
                ad.handshakeVersion('2.0');
            }
            call('initAd', [width, height, 'normal', -1, {AdParameters: ''}, avoVpaidUi.environment()]);
        },
        startAd: function () {
            call('startAd');
        },
        pauseAd: function () {
            call('pauseAd');
        },
        resumeAd: function () {
            call('resumeAd');
        }
    };
})();
