<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width"><title>帮助</title></head>
<body><h3>帮助</h3>
<p>忘记密码：在登录页点“忘记密码”，用账号重设。</p>
<p>头像和资料：在个人信息里修改后点“确定”。</p>
</body></html>
