<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>评价</title></head>
<body><h3>评价</h3>
<p>喜欢这个应用吗？欢迎在应用商店给我们评分和留言。</p>
</body></html>
