/*
 * UyuHuaCi: tap an English word in a passage to add it to the word book.
 *
 * The page calls:   var huaci = new UyuHuaCi(); huaci.Init('#page');
 * Init wraps every English word of the element's text in <span class="hc-word">; a tap on one calls
 * the app's window.jsInterface.showSource(word). Buttons and fields in the passage (the gap
 * buttons of a cloze text) are left alone.
 *
 * Also defines select(n), which the app calls on the pages of a question pager; a page that
 * declares its own select() replaces this one.
 */
(function (window, document) {
    'use strict';

    var WORD = /[A-Za-z]+(?:['\u2019-][A-Za-z]+)*/g;
    var SKIP = { SCRIPT: 1, STYLE: 1, INPUT: 1, BUTTON: 1, TEXTAREA: 1, SELECT: 1, OPTION: 1 };

    function wrapWords(node) {
        var child = node.firstChild, next;
        while (child) {
            next = child.nextSibling;
            if (child.nodeType === 3) {
                wrapTextNode(child);
            } else if (child.nodeType === 1 && !SKIP[child.nodeName]) {
                wrapWords(child);
            }
            child = next;
        }
    }

    function wrapTextNode(textNode) {
        var text = textNode.nodeValue, last = 0, m, frag, span;
        WORD.lastIndex = 0;
        if (!WORD.test(text)) {
            return;
        }
        WORD.lastIndex = 0;
        frag = document.createDocumentFragment();
        while ((m = WORD.exec(text)) !== null) {
            if (m.index > last) {
                frag.appendChild(document.createTextNode(text.substring(last, m.index)));
            }
            span = document.createElement('span');
            span.className = 'hc-word';
            span.appendChild(document.createTextNode(m[0]));
            frag.appendChild(span);
            last = m.index + m[0].length;
        }
        if (last < text.length) {
            frag.appendChild(document.createTextNode(text.substring(last)));
        }
        textNode.parentNode.replaceChild(frag, textNode);
    }

    function UyuHuaCi() {
    }

    /** selector: a CSS selector ('#page') or an element. */
    UyuHuaCi.prototype.Init = function (selector) {
        var root = typeof selector === 'string' ? document.querySelector(selector) : selector;
        if (!root) {
            return this;
        }
        wrapWords(root);
        root.addEventListener('click', function (e) {
            var t = e.target;
            if (t.className === 'hc-word' && window.jsInterface) {
                t.className = 'hc-word hc-word-on';
                window.jsInterface.showSource(t.textContent.toLowerCase());
            }
        }, false);
        return this;
    };

    window.UyuHuaCi = UyuHuaCi;

    if (typeof window.select !== 'function') {
        /** Focuses the n-th gap (0-based) of the passage, if it has any. */
        window.select = function (n) {
            var inputs = (document.getElementById('cont') || document.body).getElementsByTagName('input');
            if (n >= 0 && inputs.length > n) {
                inputs[n].focus();
            }
        };
    }
})(window, document);
