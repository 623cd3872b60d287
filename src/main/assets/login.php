<!DOCTYPE html>
<html>
<head>
<meta charset="utf-8">
<meta name="viewport" content="width=device-width, initial-scale=1">
<title>Log in</title>
</head>
<body>
<form onsubmit="MyAndroid.action(document.getElementById('user').value, document.getElementById('pass').value); return false;">
    <p><input id="user" type="text" placeholder="Username"></p>
    <p><input id="pass" type="password" placeholder="Password"></p>
    <p id="message"></p>
    <p><button type="submit">Log in</button></p>
</form>
<script>
    // called by the app when the username or password is wrong
    function incorrect() {
        document.getElementById('message').textContent = 'Wrong username or password.';
        document.getElementById('pass').value = '';
    }
</script>
</body>
</html>
