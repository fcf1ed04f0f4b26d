-- ip is the app's server: the server replacement on this machine (stubs/server)
INSERT INTO property VALUES ('version', '17');
INSERT INTO property VALUES ('ip', 'http://127.0.0.1:8686/');
INSERT INTO property VALUES ('key', 'welnerel');
INSERT INTO course VALUES (1, '船舶操纵与避碰', 1, '二／三副', 1, '无限航区3000总吨及以上', 'c1.db', 'content', 'c1.png',
  '船舶操纵与避碰章节练习与模拟考试', 'c1', 'c1.zip', '操纵避碰', NULL, 80, 60, NULL);
INSERT INTO course VALUES (1001, '航海英语听力与会话', 1, '二／三副', 1, '无限航区3000总吨及以上', 'c1001.db', 'content', 'c1001.png',
  '航海英语听力与会话练习与模拟考试', 'c1001', 'c1001.zip', '听力会话', 'hh1001', 80, 60, NULL);
