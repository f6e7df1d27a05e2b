/* 详情页正文脚本：正文图片交给 webviewListener（点图看大图），页面就绪后通知调整高度 */
document.addEventListener('DOMContentLoaded', function () {
    var imgs = document.querySelectorAll('#text img');
    var urls = [];
    for (var i = 0; i < imgs.length; i++) {
        urls.push(imgs[i].src);
        imgs[i].setAttribute('data-index', i);
        imgs[i].onclick = function () {
            webviewListener.onClick(parseInt(this.getAttribute('data-index'), 10));
        };
    }
    webviewListener.onResult(urls);
    webviewListener.onDomContentLoaded();
});
