// The page side of MRAID: the mraid object that creatives call. Its calls reach the SDK as
// mraid://<command>?<name>=<value>&... URLs; the SDK answers through the native-only setters and
// fire* functions below.
(function () {
    var mraid = window.mraid = {};

    mraid.LogLevelEnum = { DEBUG: 0, INFO: 1, WARNING: 2, ERROR: 3, NONE: 4 };
    mraid.logLevel = mraid.LogLevelEnum.NONE;

    var state = 'loading';
    var placementType = '';
    var viewable = false;
    var supports = {};
    var listeners = {};
    var screenSize = { width: 0, height: 0 };
    var maxSize = { width: 0, height: 0 };
    var defaultPosition = { x: 0, y: 0, width: 0, height: 0 };
    var currentPosition = { x: 0, y: 0, width: 0, height: 0 };
    var currentAppOrientation = { orientation: 'portrait', locked: false };
    var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
    var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
    var resizeProperties = null;

    function log(level, message) {
        if (level >= mraid.logLevel && mraid.logLevel !== mraid.LogLevelEnum.NONE) {
            console.log('mraid: ' + message);
        }
    }

    function call(command, params) {
        var query = [];
        for (var name in params) {
            if (params.hasOwnProperty(name) && params[name] !== undefined && params[name] !== null) {
                query.push(encodeURIComponent(name) + '=' + encodeURIComponent(params[name]));
            }
        }
        var url = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
        log(mraid.LogLevelEnum.DEBUG, 'call ' + url);
        // Each command loads in a frame of its own, so commands sent together are not lost.
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = url;
        document.documentElement.appendChild(frame);
        frame.parentNode.removeChild(frame);
    }

    function fire(event, args) {
        var handlers = (listeners[event] || []).slice();
        for (var i = 0; i < handlers.length; i++) {
            handlers[i].apply(null, args);
        }
    }

    function copy(object) {
        var result = {};
        for (var name in object) {
            if (object.hasOwnProperty(name)) {
                result[name] = object[name];
            }
        }
        return result;
    }

    // ---- The creative's API ----

    mraid.getVersion = function () { return '3.0'; };
    mraid.getState = function () { return state; };
    mraid.getPlacementType = function () { return placementType; };
    mraid.isViewable = function () { return viewable; };
    mraid.supports = function (feature) { return supports[feature] === true; };
    mraid.getScreenSize = function () { return copy(screenSize); };
    mraid.getMaxSize = function () { return copy(maxSize); };
    mraid.getDefaultPosition = function () { return copy(defaultPosition); };
    mraid.getCurrentPosition = function () { return copy(currentPosition); };
    mraid.getCurrentAppOrientation = function () { return copy(currentAppOrientation); };

    mraid.addEventListener = function (event, listener) {
        if (!listeners[event]) {
            listeners[event] = [];
            call('addEventListener', { event: event });
        }
        listeners[event].push(listener);
    };

    mraid.removeEventListener = function (event, listener) {
        var handlers = listeners[event];
        if (!handlers) {
            return;
        }
        if (listener) {
            var index = handlers.indexOf(listener);
            if (index >= 0) {
                handlers.splice(index, 1);
            }
        }
        if (!listener || handlers.length === 0) {
            delete listeners[event];
            call('removeEventListener', { event: event });
        }
    };

    mraid.open = function (url) { call('open', { url: url }); };
    mraid.close = function () { call('close'); };
    mraid.unload = function () { call('unload'); };
    mraid.expand = function (url) { call('expand', { url: url }); };
    mraid.resize = function () { call('resize'); };
    mraid.playVideo = function (url) { call('playVideo', { url: url }); };
    mraid.storePicture = function (url) { call('storePicture', { url: url }); };
    mraid.createCalendarEvent = function (event) { call('createCalendarEvent', { eventJSON: JSON.stringify(event) }); };

    mraid.getExpandProperties = function () { return copy(expandProperties); };
    mraid.setExpandProperties = function (properties) {
        for (var name in properties) {
            if (properties.hasOwnProperty(name)) {
                expandProperties[name] = properties[name];
            }
        }
        call('setExpandProperties', expandProperties);
    };

    mraid.getOrientationProperties = function () { return copy(orientationProperties); };
    mraid.setOrientationProperties = function (properties) {
        call('setOrientationProperties', {
            allowOrientationChange: properties.allowOrientationChange,
            forceOrientation: properties.forceOrientation
        });
    };

    mraid.getResizeProperties = function () { return resizeProperties ? copy(resizeProperties) : null; };
    mraid.setResizeProperties = function (properties) {
        resizeProperties = copy(properties);
        call('setResizeProperties', resizeProperties);
    };

    // ---- Called by the SDK ----

    mraid.setPlacementType = function (type) { placementType = type; };
    mraid.setSupports = function (feature, supported) { supports[feature] = supported; };
    mraid.setScreenSize = function (width, height) { screenSize = { width: width, height: height }; };
    mraid.setMaxSize = function (width, height) { maxSize = { width: width, height: height }; };
    mraid.setDefaultPosition = function (x, y, width, height) {
        defaultPosition = { x: x, y: y, width: width, height: height };
    };
    mraid.setCurrentPosition = function (x, y, width, height) {
        var changed = currentPosition.width !== width || currentPosition.height !== height;
        currentPosition = { x: x, y: y, width: width, height: height };
        if (changed) {
            fire('sizeChange', [width, height]);
        }
    };
    mraid.setCurrentAppOrientation = function (orientation, locked) {
        currentAppOrientation = { orientation: orientation, locked: locked };
    };
    mraid.setOrientationPropertiesFromNative = function (allowOrientationChange, forceOrientation) {
        orientationProperties = {
            allowOrientationChange: String(allowOrientationChange) === 'true',
            forceOrientation: forceOrientation
        };
    };

    mraid.fireReadyEvent = function () { fire('ready', []); };
    mraid.fireErrorEvent = function (message, action) { fire('error', [message, action]); };
    mraid.fireStateChangeEvent = function (newState) {
        if (state !== newState) {
            state = newState;
            fire('stateChange', [state]);
        }
    };
    mraid.fireViewableChangeEvent = function (isViewable) {
        var value = String(isViewable) === 'true';
        if (viewable !== value) {
            viewable = value;
            fire('viewableChange', [viewable]);
        }
    };
    mraid.fireExposureChangeEvent = function (exposedPercentage, visibleRectangle, occlusionRectangles) {
        fire('exposureChange', [exposedPercentage, visibleRectangle, occlusionRectangles]);
    };
    mraid.fireAudioVolumeChangeEvent = function (volumePercentage) {
        fire('audioVolumeChange', [volumePercentage]);
    };
})();
