/*
 * The rich-text page: RICHEditor is what DocWebView (editor.html, editor.lollipop.html) and
 * DocPreviewWebView (preview.html, read-only) call; the page answers through the Java object "EQ"
 * (JsDocCallbackReceiver): onContentChange(html), onEditStatus(json), onHtml(id, html) and
 * onExport(type, action, fileName, base64). Exports are made by the npm packages under lib/,
 * loaded on the first export: docx (.docx) and pdfmake with html-to-pdfmake (.pdf).
 */
(function () {
    var editor = document.getElementById('editor');
    var HIGHLIGHT = 'rgb(252, 241, 180)';
    // px of execCommand's font sizes 1-7
    var SIZES = [10, 13, 16, 18, 24, 32, 48];
    var STATES = ['bold', 'italic', 'underline', 'strikeThrough', 'justifyLeft', 'justifyCenter',
        'justifyRight', 'insertOrderedList', 'insertUnorderedList'];
    var LIBS = {
        docx: ['lib/docx.js', 'lib/docx-math.js', 'lib/docx-html.js'],
        pdf: ['lib/pdfmake.min.js', 'lib/vfs_fonts.js', 'lib/html-to-pdfmake.js']
    };
    // Chinese, Japanese and Korean text and full-width forms, written in the PDF font of the font script
    var CJK = /[\u2e80-\u9fff\uac00-\ud7af\uf900-\ufaff\ufe30-\ufe4f\uff00-\uffef]+/g;
    var saved = null, changeTimer = null, statusTimer = null;
    var pending = 0, waiting = [], loaded = {}, fonts = {};

    function inside(node) {
        return node && (node === editor || editor.contains(node));
    }

    function changed() {
        clearTimeout(changeTimer);
        changeTimer = setTimeout(function () {
            if (window.EQ) EQ.onContentChange(editor.innerHTML);
        }, 300);
        status();
    }

    function status() {
        clearTimeout(statusTimer);
        statusTimer = setTimeout(function () {
            if (!window.EQ) return;
            var s = {};
            STATES.forEach(function (c) {
                s[c] = document.queryCommandState(c);
            });
            s.fontSize = parseInt(document.queryCommandValue('fontSize'), 10) || 3;
            s.textColor = document.queryCommandValue('foreColor');
            s.undo = document.queryCommandEnabled('undo');
            s.redo = document.queryCommandEnabled('redo');
            EQ.onEditStatus(JSON.stringify(s));
        }, 50);
    }

    // Puts the caret back where it was in the page, as a toolbar tap may have taken it away.
    function focus() {
        var sel = window.getSelection();
        if (document.activeElement === editor && sel.rangeCount && inside(sel.anchorNode)) return;
        editor.focus();
        sel.removeAllRanges();
        if (!saved) {
            saved = document.createRange();
            saved.selectNodeContents(editor);
            saved.collapse(false);
        }
        sel.addRange(saved);
    }

    function exec(command, value) {
        focus();
        document.execCommand(command, false, value);
        status();
    }

    function block() {
        var n = window.getSelection().rangeCount ? window.getSelection().anchorNode : null;
        for (; n && n !== editor; n = n.parentNode) {
            if (n.nodeType === 1 && /^(P|DIV|LI|H[1-6]|BLOCKQUOTE)$/.test(n.tagName)) return n;
        }
        return null;
    }

    function attr(s) {
        return String(s).replace(/&/g, '&amp;').replace(/"/g, '&quot;').replace(/</g, '&lt;');
    }

    function images(fn) {
        Array.prototype.forEach.call(editor.querySelectorAll('img'), fn);
    }

    function image(id, fn) {
        var img = document.getElementById(id);
        if (img && inside(img)) fn(img);
    }

    // Loads a script; calls waiting for loads run when none is left.
    function load(url, done) {
        pending++;
        var s = document.createElement('script');
        s.src = url;
        s.onload = s.onerror = function () {
            pending--;
            if (done) done();
            while (!pending && waiting.length) waiting.shift()();
        };
        document.head.appendChild(s);
    }

    function need(urls, fn) {
        if (!urls.length) {
            if (pending) waiting.push(fn); else fn();
        } else if (loaded[urls[0]]) {
            need(urls.slice(1), fn);
        } else {
            loaded[urls[0]] = true;
            load(urls[0], function () {
                need(urls.slice(1), fn);
            });
        }
    }

    function take(vfs) {
        for (var k in vfs || {}) fonts[k] = vfs[k];
    }

    function wrap(el, tag) {
        var w = document.createElement(tag);
        while (el.firstChild) w.appendChild(el.firstChild);
        el.appendChild(w);
    }

    // The page's HTML as the exporters read it: font sizes in px, pictures that are data URLs
    // only, to-do items with their box as text; for the PDF, underline and strike as <u> and <s>,
    // indents as margins.
    function exportHtml(pdf) {
        var copy = editor.cloneNode(true);
        var from = editor.querySelectorAll('*'), to = copy.querySelectorAll('*');
        var left = editor.getBoundingClientRect().left + parseFloat(getComputedStyle(editor).paddingLeft);
        for (var i = 0; i < from.length; i++) {
            var a = from[i], b = to[i];
            if (a.style.fontSize) b.style.fontSize = getComputedStyle(a).fontSize;
            if (pdf && a.style.textDecorationLine) {
                b.style.textDecorationLine = '';
                if (/underline/.test(a.style.textDecorationLine)) wrap(b, 'u');
                if (/line-through/.test(a.style.textDecorationLine)) wrap(b, 's');
            }
            var x = a.getBoundingClientRect().left - left;
            if (pdf && x > 0 && /^(P|DIV|H[1-6])$/.test(a.tagName) && !a.closest('li')) b.style.marginLeft = x + 'px';
            if (a.tagName === 'IMG') {
                if (/^data:image\//.test(a.src)) b.setAttribute('width', Math.min(a.width || a.naturalWidth, 500));
                else b.parentNode.removeChild(b);
            }
            if (a.classList.contains('todo')) {
                var box = a.hasAttribute('data-checked') ? (pdf ? '[x] ' : '\u2611 ') : (pdf ? '[ ] ' : '\u2610 ');
                b.insertBefore(document.createTextNode(box), b.firstChild);
            }
        }
        return copy.innerHTML;
    }

    function toDocx(html, title, reply) {
        var doc = new docx.Document({title: title, sections: [{children: docxHtml.htmlToContent(html)}]});
        docx.Packer.toBase64String(doc).then(reply, function (e) {
            console.log('export: ' + e);
            reply('');
        });
    }

    // CJK runs go in the font script's font, the rest stays in pdfmake's Roboto; each run keeps
    // the style of its text, as pdfmake's nested texts don't inherit it.
    function piece(style, text, font) {
        var p = {};
        for (var k in style) if (k !== 'text' && k !== 'margin') p[k] = style[k];
        p.text = text;
        if (font) p.font = font;
        return p;
    }

    function pieces(s, style) {
        var out = [], last = 0, m;
        CJK.lastIndex = 0;
        while ((m = CJK.exec(s))) {
            if (m.index > last) out.push(piece(style, s.slice(last, m.index)));
            out.push(piece(style, m[0], 'CJK'));
            last = CJK.lastIndex;
        }
        if (!out.length) return s;
        if (last < s.length) out.push(piece(style, s.slice(last)));
        return out;
    }

    function split(node) {
        if (Array.isArray(node)) return node.map(split);
        if (typeof node === 'string') {
            var p = pieces(node, {});
            return typeof p === 'string' ? p : {text: p};
        }
        if (node && typeof node === 'object') {
            for (var k in node) {
                if (k === 'text' && typeof node.text === 'string') node.text = pieces(node.text, node);
                else if (/^(text|stack|ul|ol|body|columns|table)$/.test(k)) node[k] = split(node[k]);
            }
        }
        return node;
    }

    function toPdf(html, title, reply) {
        var vfs = {}, cjk = null, k;
        // window.vfs: the Roboto files of pdfmake's vfs_fonts.js
        for (k in window.vfs) vfs[k] = window.vfs[k];
        for (k in fonts) {
            vfs[k] = fonts[k];
            if (!cjk && !/^Roboto-/.test(k)) cjk = k;
        }
        var families = {Roboto: {normal: 'Roboto-Regular.ttf', bold: 'Roboto-Medium.ttf',
            italics: 'Roboto-Italic.ttf', bolditalics: 'Roboto-MediumItalic.ttf'}};
        var content = htmlToPdfmake(html);
        if (cjk) {
            families.CJK = {normal: cjk, bold: cjk, italics: cjk, bolditalics: cjk};
            content = split(content);
        }
        pdfMake.createPdf({info: {title: title}, content: content}, null, families, vfs).getBase64(reply);
    }

    window.RICHEditor = {
        setFontSize: function (px) {
            var n = 1;
            while (n < 7 && SIZES[n - 1] < px) n++;
            exec('fontSize', n);
        },
        setTextColor: function (color) {
            exec('foreColor', color);
        },
        setBold: function () {
            exec('bold');
        },
        setItalic: function () {
            exec('italic');
        },
        setUnderline: function () {
            exec('underline');
        },
        setStrikeThrough: function () {
            exec('strikeThrough');
        },
        setJustifyLeft: function () {
            exec('justifyLeft');
        },
        setJustifyCenter: function () {
            exec('justifyCenter');
        },
        setJustifyRight: function () {
            exec('justifyRight');
        },
        setIndent: function () {
            exec('indent');
        },
        setOutdent: function () {
            exec('outdent');
        },
        setOrderedList: function () {
            exec('insertOrderedList');
        },
        setUnorderedList: function () {
            exec('insertUnorderedList');
        },
        undo: function () {
            exec('undo');
        },
        redo: function () {
            exec('redo');
        },
        // Highlights the selection, or takes the highlight off when it has one.
        setBackgroundColor: function () {
            focus();
            exec('hiliteColor', document.queryCommandValue('backColor') === HIGHLIGHT ? 'transparent' : HIGHLIGHT);
        },
        // Makes the caret's paragraph a to-do item (a box that a tap checks), or a paragraph again.
        setTodo: function () {
            focus();
            if (!block()) document.execCommand('formatBlock', false, 'p');
            var b = block();
            if (b) {
                b.classList.toggle('todo');
                b.removeAttribute('data-checked');
                changed();
            }
        },
        insertImage: function (id, url, name, index) {
            exec('insertHTML', '<img id="' + attr(id) + '" src="' + attr(url) + '" data-name="' + attr(name)
                + '" data-index="' + index + '"><br>');
        },
        setImage: function (id, url, name) {
            image(id, function (img) {
                img.src = url;
                img.setAttribute('data-name', name);
                img.removeAttribute('class');
                changed();
            });
        },
        setUploadProgress: function (id, progress, text) {
            image(id, function (img) {
                img.className = 'uploading';
                img.setAttribute('data-progress', progress);
                img.title = text;
            });
        },
        setUploadFail: function (id) {
            image(id, function (img) {
                img.className = 'fail';
            });
        },
        setNoteUpload: function (id) {
            image(id, function (img) {
                img.className = 'wait';
            });
        },
        removeProgress: function () {
            images(function (img) {
                img.removeAttribute('class');
                img.removeAttribute('data-progress');
                img.removeAttribute('title');
            });
        },
        // Ends editing: the caret leaves the page, so the keyboard goes.
        removeEdit: function () {
            editor.blur();
            window.getSelection().removeAllRanges();
        },
        getHtml: function (id) {
            if (window.EQ) EQ.onHtml(id, editor.innerHTML);
        },
        setHTML: function (html) {
            editor.innerHTML = html;
            saved = null;
        },
        insertHTML: function (html) {
            exec('insertHTML', html);
        },
        // type 1: the text is a paragraph of its own.
        insertText: function (text, type) {
            exec('insertText', text);
            if (type == 1) exec('insertParagraph');
        },
        // The PDF font script: after it has run, the font files it put in pdfMake.vfs (or in a
        // global vfs, as pdfmake's own vfs_fonts.js does) are the fonts of the PDF export.
        loadScript: function (url) {
            load(url, function () {
                take(window.pdfMake && window.pdfMake.vfs);
                take(window.vfs);
                // a pdfMake made by the font script alone would keep pdfmake from setting its own
                if (window.pdfMake && !window.pdfMake.createPdf) delete window.pdfMake;
            });
        },
        // data: JSON of font files, {"<name>.ttf": "<base64>"}, as the font script gives them.
        loadPdfFonts: function (data) {
            take(JSON.parse(data));
        },
        // type: the content type or the document type (application/pdf, 7 or 8: PDF; else docx);
        // action and fileName come back with the file's Base64, which is empty on failure.
        export: function (type, action, fileName) {
            var pdf = /pdf|^[78]$/i.test(type);
            var reply = function (base64) {
                if (window.EQ) EQ.onExport(type, action, fileName, base64 || '');
            };
            need(pdf ? LIBS.pdf : LIBS.docx, function () {
                try {
                    (pdf ? toPdf : toDocx)(exportHtml(pdf), fileName, reply);
                } catch (e) {
                    console.log('export: ' + e);
                    reply('');
                }
            });
        }
    };

    if (document.body.hasAttribute('data-preview')) return;
    editor.contentEditable = 'true';
    document.execCommand('defaultParagraphSeparator', false, 'p');
    document.execCommand('styleWithCSS', false, true);
    editor.addEventListener('input', changed);
    document.addEventListener('selectionchange', function () {
        var sel = window.getSelection();
        if (sel.rangeCount && inside(sel.anchorNode)) {
            saved = sel.getRangeAt(0).cloneRange();
            status();
        }
    });
    // A tap on a to-do item's box checks it or clears it.
    editor.addEventListener('click', function (e) {
        var t = e.target;
        if (t.classList && t.classList.contains('todo') && e.offsetX < 28) {
            if (t.hasAttribute('data-checked')) t.removeAttribute('data-checked'); else t.setAttribute('data-checked', '');
            changed();
        }
    });
})();
