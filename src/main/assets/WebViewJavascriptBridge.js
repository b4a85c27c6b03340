// Page side of the app's JS bridge, injected by BridgeWebViewClient when a page has loaded.
// The page calls WebViewJavascriptBridge.callHandler(name, data, callback) to reach a native handler
// and registerHandler(name, function (data, responseCallback)) for native callHandler calls.
// Messages wait in a queue; the page signals yy://__QUEUE_MESSAGE__/, native asks for the queue
// with _fetchQueue() and gets it as yy://return/_fetchQueue/<encoded JSON array>; native messages
// arrive through _handleMessageFromNative(message).
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var sendMessageQueue = [];
    var messageHandlers = {};
    var responseCallbacks = {};
    var defaultHandler = null;
    var uniqueId = 1;

    var messagingIframe = document.createElement('iframe');
    messagingIframe.style.display = 'none';
    document.documentElement.appendChild(messagingIframe);

    function signal(url) {
        messagingIframe.src = url;
    }

    function doSend(message, responseCallback) {
        if (responseCallback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            responseCallbacks[callbackId] = responseCallback;
            message.callbackId = callbackId;
        }
        sendMessageQueue.push(message);
        signal('yy://__QUEUE_MESSAGE__/');
    }

    function fetchQueue() {
        var messageQueueString = JSON.stringify(sendMessageQueue);
        sendMessageQueue = [];
        signal('yy://return/_fetchQueue/' + encodeURIComponent(messageQueueString));
    }

    function handleMessageFromNative(message) {
        if (message.responseId) {
            var callback = responseCallbacks[message.responseId];
            delete responseCallbacks[message.responseId];
            if (callback) {
                callback(message.responseData);
            }
            return;
        }
        var responseCallback = function (responseData) {
            if (message.callbackId) {
                doSend({responseId: message.callbackId, responseData: responseData});
            }
        };
        var handler = message.handlerName ? messageHandlers[message.handlerName] : defaultHandler;
        if (handler) {
            handler(message.data, responseCallback);
        }
    }

    window.WebViewJavascriptBridge = {
        init: function (messageHandler) {
            defaultHandler = messageHandler;
        },
        send: function (data, responseCallback) {
            doSend({data: data}, responseCallback);
        },
        registerHandler: function (handlerName, handler) {
            messageHandlers[handlerName] = handler;
        },
        callHandler: function (handlerName, data, responseCallback) {
            doSend({handlerName: handlerName, data: data}, responseCallback);
        },
        _fetchQueue: fetchQueue,
        _handleMessageFromNative: handleMessageFromNative
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady');
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
