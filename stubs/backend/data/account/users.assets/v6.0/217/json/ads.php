{"interstitial":{"banner_url":"http://www.appassets.example/landing.html","banner_image":"http://www.appassets.example/images/banner.png","banner_id":"5"},
 "320x50":{"banner_url":"http://www.appassets.example/landing.html","banner_image":"http://www.appassets.example/images/banner.png","banner_id":"6"}}
