// Loads the pages after the current one of a converted PPT ahead of time, so a page turn shows at once.
// The page URLs come from the first page's path, whose last number is the page number.
window.prefetch = function (info) {
  var path = String(info.path).replace(/^pptx:\/\//, "https://");
  for (var page = info.pageIndex + 1; page <= Math.min(info.pageIndex + 2, info.pageTotal); page++) {
    var url = path.replace(/\d+(\.\w+)$/, page + "$1");
    if (info.isStaticPpt) {
      new Image().src = url;
    } else {
      fetch(url);
    }
  }
};
