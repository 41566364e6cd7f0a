/* A sample VPAID 2.0 creative: shows a coloured slot for 15 s and reports its quartiles. */
function getVPAIDAd() {
    var callbacks = {}, slot = null, timer = null, elapsed = 0, duration = 15;
    function fire(name) {
        var args = Array.prototype.slice.call(arguments, 1);
        (callbacks[name] || []).forEach(function (cb) { cb.apply(null, args); });
    }
    function tick() {
        elapsed++;
        if (elapsed === Math.round(duration / 4)) fire('AdVideoFirstQuartile');
        if (elapsed === Math.round(duration / 2)) fire('AdVideoMidpoint');
        if (elapsed === Math.round(duration * 3 / 4)) fire('AdVideoThirdQuartile');
        if (elapsed >= duration) { clearInterval(timer); fire('AdVideoComplete'); fire('AdStopped'); }
    }
    return {
        handshakeVersion: function () { return '2.0'; },
        initAd: function (width, height, viewMode, bitrate, creativeData, environment) {
            slot = environment.slot;
            slot.style.background = '#6A1B9A';
            slot.onclick = function () { fire('AdClickThru', '', 'sample', true); };
            fire('AdLoaded');
        },
        startAd: function () {
            fire('AdStarted'); fire('AdImpression'); fire('AdVideoStart');
            timer = setInterval(tick, 1000);
        },
        stopAd: function () { clearInterval(timer); fire('AdStopped'); },
        skipAd: function () { clearInterval(timer); fire('AdSkipped'); },
        pauseAd: function () { clearInterval(timer); fire('AdPaused'); },
        resumeAd: function () { timer = setInterval(tick, 1000); fire('AdPlaying'); },
        subscribe: function (cb, name) { (callbacks[name] = callbacks[name] || []).push(cb); },
        unsubscribe: function (cb, name) { callbacks[name] = (callbacks[name] || []).filter(function (c) { return c !== cb; }); }
    };
}
