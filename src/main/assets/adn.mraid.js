// The MRAID object that ad pages call, and the mraidbridge object that the SDK calls. Commands go
// to the SDK as mraid://<command>?<parameters> URLs; the SDK answers through mraidbridge.
(function () {
  if (window.mraid) return;
  var mraid = window.mraid = {};
  var bridge = window.mraidbridge = {};

  var state = 'loading';
  var placementType = 'inline';
  var viewable = false;
  var supports = {};
  var listeners = {};
  var position = { x: 0, y: 0, width: 0, height: 0 };
  var defaultPosition = null;
  var expandProperties = { width: -1, height: -1, useCustomClose: false, isModal: true };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var resizeProperties = null;

  function fire(event, args) {
    (listeners[event] || []).slice().forEach(function (listener) {
      listener.apply(null, args || []);
    });
  }

  function send(command, params) {
    var query = [];
    for (var key in params || {}) {
      if (params[key] !== undefined && params[key] !== null) {
        query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
      }
    }
    window.location.href = 'mraid://' + command + (query.length ? '?' + query.join('&') : '');
  }

  function copy(o) {
    var c = {};
    for (var k in o) c[k] = o[k];
    return c;
  }

  mraid.getVersion = function () { return '3.0'; };
  mraid.addEventListener = function (event, listener) {
    (listeners[event] = listeners[event] || []).push(listener);
  };
  mraid.removeEventListener = function (event, listener) {
    if (!listener) { delete listeners[event]; return; }
    listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
  };
  mraid.getState = function () { return state; };
  mraid.getPlacementType = function () { return placementType; };
  mraid.isViewable = function () { return viewable; };
  mraid.supports = function (feature) { return supports[feature] === true; };
  mraid.getCurrentPosition = function () { return copy(position); };
  mraid.getDefaultPosition = function () { return copy(defaultPosition || position); };
  mraid.getMaxSize = function () { return { width: position.width, height: position.height }; };
  mraid.getScreenSize = mraid.getMaxSize;
  mraid.getExpandProperties = function () {
    var p = copy(expandProperties);
    if (p.width < 0) p.width = position.width;
    if (p.height < 0) p.height = position.height;
    return p;
  };
  mraid.setExpandProperties = function (p) {
    for (var k in p) if (k !== 'isModal') expandProperties[k] = p[k];
  };
  mraid.getOrientationProperties = function () { return copy(orientationProperties); };
  mraid.setOrientationProperties = function (p) {
    for (var k in p) orientationProperties[k] = p[k];
    send('setOrientationProperties', orientationProperties);
  };
  mraid.getResizeProperties = function () { return resizeProperties && copy(resizeProperties); };
  mraid.setResizeProperties = function (p) { resizeProperties = copy(p); };
  mraid.useCustomClose = function (use) { expandProperties.useCustomClose = !!use; };

  mraid.open = function (url) { send('open', { url: url }); };
  mraid.close = function () { send('close'); };
  mraid.expand = function (url) { send('expand', { url: url }); };
  mraid.playVideo = function (uri) { send('playVideo', { uri: uri }); };
  mraid.resize = function () {
    if (!resizeProperties) {
      fire('error', ['Resize properties are not set', 'resize']);
      return;
    }
    send('resize', resizeProperties);
  };
  mraid.storePicture = function () { fire('error', ['Not supported', 'storePicture']); };
  mraid.createCalendarEvent = function () { fire('error', ['Not supported', 'createCalendarEvent']); };

  bridge.setState = function (value) {
    var changed = value !== state;
    state = value;
    if (changed && value !== 'loading') fire('stateChange', [value]);
  };
  bridge.setPlacementType = function (value) { placementType = value; };
  bridge.setSupports = function (sms, tel, calendar, storePicture, inlineVideo) {
    supports = { sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo };
  };
  bridge.setIsViewable = function (value) {
    if (value !== viewable) {
      viewable = value;
      fire('viewableChange', [value]);
    }
  };
  bridge.setMetrics = function (x, y, width, height) {
    var resized = width !== position.width || height !== position.height;
    position = { x: x, y: y, width: width, height: height };
    if (!defaultPosition) defaultPosition = copy(position);
    if (resized) fire('sizeChange', [width, height]);
  };
  bridge.notifyReadyEvent = function () { fire('ready'); };
  bridge.notifyErrorEvent = function (message, action) { fire('error', [message, action]); };
})();
