<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Signed in</title>
</head>
<body>
<p>You are signed in. Open a menu to continue.</p>
</body>
</html>
